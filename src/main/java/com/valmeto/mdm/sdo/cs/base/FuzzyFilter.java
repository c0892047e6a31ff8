package com.valmeto.mdm.sdo.cs.base;

/**
 * A field of the entity to match, by its path, with its value.
 */
public interface FuzzyFilter {

    String getField();

    void setField(String value);

    String getValue();

    void setValue(String value);
}
