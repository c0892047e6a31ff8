/*
 * Backs ValidationErrors with an SDO data object holding one many-valued error property.
 */
package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ValidationErrors type.
 */
public class ValidationErrorsImpl extends SDODataObject implements ValidationErrors {

    @Override
    @SuppressWarnings("unchecked")
    public List<ValidationError> getError() {
        return getList("error");
    }

    @Override
    public void setError(List<ValidationError> value) {
        // The caller's list goes to setList as it is, unlike setField of ValidationErrorImpl,
        // which copies it first.
        setList("error", value);
    }
}
