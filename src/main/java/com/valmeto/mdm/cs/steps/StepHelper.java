package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * Helpers of the composite-service steps.
 */
public class StepHelper {

    private StepHelper() {
    }

    /**
     * @return the repository of the step context's ORS
     */
    public static MrmRepository getRepository(StepContext stepContext) throws StepException {
        return stepContext.getMrmRepository();
    }
}
