package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the Keys type.
 */
public class KeysImpl extends SDODataObject implements Keys {

    @Override
    @SuppressWarnings("unchecked")
    public List<Key> getKeys() {
        return getList("keys");
    }
}
