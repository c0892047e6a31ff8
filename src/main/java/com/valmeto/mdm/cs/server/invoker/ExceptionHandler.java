package com.valmeto.mdm.cs.server.invoker;

import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;

/**
 * Turns a failure of a composite-service request into the StepException the caller gets.
 */
public interface ExceptionHandler {

    /**
     * @param e the failure
     * @param csRequest the request that failed
     * @param stepContext the context the request ran in
     * @throws StepException the failure as the caller gets it
     */
    void handleException(Exception e, DataObject csRequest, StepContext stepContext) throws StepException;
}
