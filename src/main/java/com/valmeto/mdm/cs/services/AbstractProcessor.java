package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CsRequest;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;
import com.quanotro.common.xml.sdo.SDOFactory;

/**
 * Answers one type of composite-service request in a step context.
 *
 * @param <Q> the request type
 * @param <R> the response type
 * @param <C> the configuration type, Void for processors that take none
 */
public abstract class AbstractProcessor<Q extends CsRequest, R, C> {

    protected final StepContext stepContext;

    protected final SDOFactory sdoFactory;

    protected AbstractProcessor(StepContext stepContext) {
        this.stepContext = stepContext;
        this.sdoFactory = new SDOFactory(stepContext.getHelperContext());
    }

    public abstract R process(Q request, C config) throws SipException, StepException;
}
