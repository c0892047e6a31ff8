/*
 * Backs ValidationError with an SDO data object whose code and message are string properties and
 * whose field property holds many strings.
 */
package com.valmeto.mdm.sdo.cs.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ValidationError type.
 */
public class ValidationErrorImpl extends SDODataObject implements ValidationError {

    @Override
    public String getCode() {
        return getString("code");
    }

    @Override
    public void setCode(String value) {
        set("code", value);
    }

    @Override
    public String getMessage() {
        return getString("message");
    }

    @Override
    public void setMessage(String value) {
        set("message", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getField() {
        return getList("field");
    }

    @Override
    public void setField(List<String> value) {
        // Copies the given list first, so later edits to the caller's list do not reach this
        // object; a null list throws NullPointerException here.
        setList("field", new ArrayList<>(value));
    }
}
