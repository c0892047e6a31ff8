/*
 * Keeps one field path and the value to match for it as two string properties of an SDO data
 * object; FuzzyFilterList gathers these items into its live filterItem list.
 */
package com.valmeto.mdm.sdo.cs.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the FuzzyFilter type.
 */
public class FuzzyFilterImpl extends SDODataObject implements FuzzyFilter {

    @Override
    public String getField() {
        return getString("field");
    }

    @Override
    public void setField(String value) {
        set("field", value);
    }

    @Override
    public String getValue() {
        return getString("value");
    }

    @Override
    public void setValue(String value) {
        set("value", value);
    }
}
