package com.valmeto.mdm.cs.server.invoker;

import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.server.RequestRouter;

/**
 * Sends the SIF requests of a step through the RequestRouter, on the ORS and as the user (with
 * the password) of the call context.
 */
public class SifImpl implements Sif {

    private final CallContext callContext;

    public SifImpl(CallContext callContext) {
        this.callContext = callContext;
    }

    @Override
    public QuanotroResponse call(QuanotroRequest request) throws StepException {
        request.setOrsId(callContext.getOrsId());
        request.setUsername(callContext.getUsername());
        request.setPassword(callContext.getPassword());
        try {
            return RequestRouter.getInstance().process(request);
        } catch (QuanotroRequestException e) {
            throw new StepException(e, e.getErrorCode(), e.getMessage());
        }
    }
}
