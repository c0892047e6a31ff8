/*
 * Implements ChangedObject over SDODataObject's generic accessors, storing the name, label and key
 * as properties looked up by name, so this class keeps no state in Java fields.
 */
package com.valmeto.mdm.sdo.co.base;

import com.valmeto.mdm.sdo.cs.base.Key;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ChangedObject type.
 */
public class ChangedObjectImpl extends SDODataObject implements ChangedObject {

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    public String getLabel() {
        return getString("label");
    }

    @Override
    public void setLabel(String value) {
        set("label", value);
    }

    /**
     * The key is read as a data object and cast to Key. A null result passes the cast, but a
     * stored data object of another type throws ClassCastException.
     */
    @Override
    public Key getKey() {
        return (Key) getDataObject("key");
    }

    @Override
    public void setKey(Key value) {
        set("key", value);
    }
}
