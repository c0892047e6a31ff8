package com.valmeto.mdm.bpm2;

import com.quanotro.common.SipException;

/**
 * A failure of the BPM adapter, named by its SIP error code with the values it is about.
 */
public class BPMAdapterException extends SipException {

    private static final long serialVersionUID = 1L;

    /**
     * A failure whose message is its error code alone.
     */
    public BPMAdapterException(String errorCode) {
        super(errorCode, null, null, null);
    }

    public BPMAdapterException(String errorCode, Object[] params) {
        super(errorCode, params, null, null);
    }

    public BPMAdapterException(String errorCode, Throwable cause, Object[] params) {
        super(errorCode, params, null, cause);
    }
}
