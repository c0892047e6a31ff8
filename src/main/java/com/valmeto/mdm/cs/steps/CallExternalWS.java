package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.spi.externalcall.ServicePhase;

import org.apache.log4j.Logger;

/**
 * Calls the external web-service hooks that the repository names for a phase of a request on a
 * business entity. The repository of an ORS holds no hook configuration yet (the extensions
 * configuration with its SOAP services comes with the write services), so no hook is found and
 * the object passes through unchanged.
 */
public class CallExternalWS {

    private static final Logger LOGGER = Logger.getLogger(CallExternalWS.class);

    private final StepContext stepContext;

    public CallExternalWS(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @param object the entity so far, null in the phases before the read
     * @param parameters the parameters of the request
     * @param phase the phase of the request
     * @param entityName the CO or view the phase runs for
     * @return the entity as the hooks leave it
     */
    public <T> T invoke(T object, Object parameters, ServicePhase phase, String entityName)
            throws StepException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("No external call configured for " + phase + " of " + entityName + " in "
                    + stepContext.getOrsId());
        }
        return object;
    }
}
