package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

/**
 * The validation errors of a request.
 */
public interface ValidationErrors {

    /**
     * @return the live list of the error values
     */
    List<ValidationError> getError();

    void setError(List<ValidationError> value);
}
