package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.sdo.cs.base.ValidationErrors;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A step that transforms an object by transformations of the repository, reporting the validation
 * errors its transformations found.
 */
public abstract class TransformationStep {

    /** The error of a transform whose transformations found invalid values. */
    public static final String TRANSFORM_VALIDATION_ERROR = "SIP-50128";

    /**
     * Fails the step with the errors, together, when there are any.
     *
     * @throws StepException SIP-50128 with the errors as its ValidationErrors details
     */
    protected void handleValidationErrors(StepContext stepContext, List<ValidationError> errors) throws StepException {
        if (errors == null || errors.isEmpty()) {
            return;
        }
        ValidationErrors validationErrors = stepContext.getRepository().getCsBaseTypes().create(ValidationErrors.class);
        validationErrors.setError(new ArrayList<>(errors));
        throw new StepException((DataObject) validationErrors, TRANSFORM_VALIDATION_ERROR);
    }
}
