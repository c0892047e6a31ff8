/*
 * Looks up a processor by the request's runtime class and the step context held since
 * construction, then runs it with the given config. Either way a caller sees only StepException.
 */
package com.valmeto.mdm.cs.server.invoker;

import com.valmeto.mdm.cs.services.AbstractProcessor;
import com.valmeto.mdm.cs.services.ProcessorFactory;
import com.valmeto.mdm.sdo.cs.base.CsRequest;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;

import java.util.Optional;

/**
 * Runs a request through the processor that ProcessorFactory registers for its type, in the same
 * step context.
 */
public class InvokerImpl implements Invoker {

    private final StepContext stepContext;

    public InvokerImpl(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(CsRequest request, Object config) throws StepException {
        Optional<AbstractProcessor> processor = ProcessorFactory.create(request.getClass(), stepContext);
        // A request class with no registered processor fails here, before anything runs, and the
        // request's text goes into the message.
        if (!processor.isPresent()) {
            throw new StepException("Unknown request: " + request);
        }
        try {
            return processor.get().process(request, config);
        } catch (SipException e) {
            // Keeps the SipException as the cause and carries over its error code and localized
            // message.
            throw new StepException(e, e.getErrorCode(), e.getLocalizedMessage());
        }
    }
}
