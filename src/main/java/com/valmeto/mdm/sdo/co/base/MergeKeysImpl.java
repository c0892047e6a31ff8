/*
 * Holds a node name, the key of the record merged into, and the list of merged keys. Keys has no
 * setter, so it is filled through the live list that getKeys returns.
 */
package com.valmeto.mdm.sdo.co.base;

import com.valmeto.mdm.sdo.cs.base.Key;

import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the MergeKeys type.
 */
public class MergeKeysImpl extends SDODataObject implements MergeKeys {

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    public Key getKey() {
        // Null passes the cast; a stored object that is not a Key throws ClassCastException.
        return (Key) getDataObject("key");
    }

    @Override
    public void setKey(Key value) {
        set("key", value);
    }

    @Override
    public List getKeys() {
        return getList("keys");
    }
}
