package com.valmeto.mdm.api;

import com.quanotro.common.SipException;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;

/**
 * Work done after a SIF call has run, from what the call did.
 */
public interface SifCallPostProcessor<REQ extends QuanotroRequest, RESP extends QuanotroResponse, WS extends SifCallWorkspace> {

    void process(SifCallPostProcessorEvent<REQ, RESP, WS> event) throws SipException;
}
