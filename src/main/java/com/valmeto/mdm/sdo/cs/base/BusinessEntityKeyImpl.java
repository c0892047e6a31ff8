/*
 * Pairs a business entity's name with the key of its root record, holding the key as a child data
 * object cast to Key on read and the name as a string property.
 */
package com.valmeto.mdm.sdo.cs.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the BusinessEntityKey type.
 */
public class BusinessEntityKeyImpl extends SDODataObject implements BusinessEntityKey {

    @Override
    public Key getKey() {
        return (Key) getDataObject("key");
    }

    @Override
    public void setKey(Key value) {
        set("key", value);
    }

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }
}
