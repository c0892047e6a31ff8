package com.quanotro.mrm.repository.runtime.changes;

import com.quanotro.mrm.repository.beans.validation.ValidationError;

/**
 * What compensating a metadata validation error costs.
 */
public class CompensationUtil {

    /**
     * A repair removes the faulty metadata, so data is lost exactly when the error is repaired
     * automatically.
     */
    public static boolean getDataLost(ValidationError error) {
        return Boolean.TRUE.equals(error.isRepairable());
    }
}
