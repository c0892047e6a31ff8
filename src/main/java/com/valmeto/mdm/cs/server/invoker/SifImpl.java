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
            // within a write's transaction on this ORS, the request joins it
            boolean joined = callContext.getOrsId() != null && callContext.getOrsId().equals(WRITE_TRANSACTION.get());
            return RequestRouter.getInstance().process(request, !joined, true);
        } catch (QuanotroRequestException e) {
            throw new StepException(e, e.getErrorCode(), e.getMessage());
        }
    }

    /** The ORS whose write transaction the requests of this thread join, or none. */
    private static final ThreadLocal<String> WRITE_TRANSACTION = new ThreadLocal<>();

    /**
     * Has the requests of this thread on the ORS run in the transaction of the thread's connection
     * data (SAManager.getThreadLocalConnectionData()) instead of each in its own, until ended.
     */
    public static void joinWriteTransaction(String orsId) {
        WRITE_TRANSACTION.set(orsId);
    }

    /**
     * Has each request of this thread run in a transaction of its own again.
     */
    public static void endWriteTransaction() {
        WRITE_TRANSACTION.remove();
    }
}
