/*
 * Converts any exception raised in a step into a StepException. StepExceptions are rethrown
 * unchanged, error-coded exceptions keep their code and localized message, and any other exception
 * keeps only its localized message. The original exception is always attached as the cause.
 */
package com.valmeto.mdm.cs.server;

import com.valmeto.mdm.cs.server.invoker.ExceptionHandler;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipErrorCoded;

import commonj.sdo.DataObject;

public class DefaultExceptionHandler implements ExceptionHandler {

	@Override
	public void handleException(Exception e, DataObject csRequest, StepContext stepContext) throws StepException {
		if (e instanceof StepException) {
			throw (StepException) e;
		}
		if (e instanceof SipErrorCoded) {
			SipErrorCoded sipErrorCoded = (SipErrorCoded) e;
			throw new StepException(e, sipErrorCoded.getErrorCode(), sipErrorCoded.getLocalizedMessage());
		} else {
			throw new StepException(e, e.getLocalizedMessage());
		}
	}

}
