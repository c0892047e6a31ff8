/*
 * Reports the validation state of the ORS metadata together with the result of its last
 * validation, as two independent fields of a serializable response.
 */
package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.ValidationResultType;
import com.quanotro.sif.message.ValidationStatusType;

/**
 * The metadata validation state of the ORS, with the result of its last validation when there was
 * one.
 */
public class GetValidationStatusResponse extends QuanotroResponse {

    private static final long serialVersionUID = 1L;

    private ValidationStatusType validationStatus;

    /**
     * Stays null unless set; the class does not tie it to the status, so any status may come with
     * or without a result.
     */
    private ValidationResultType lastValidationResult;

    public ValidationStatusType getValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(ValidationStatusType validationStatus) {
        this.validationStatus = validationStatus;
    }

    public ValidationResultType getLastValidationResult() {
        return lastValidationResult;
    }

    public void setLastValidationResult(ValidationResultType lastValidationResult) {
        this.lastValidationResult = lastValidationResult;
    }
}
