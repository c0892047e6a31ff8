/*
 * Exposes the keys and merge lists through getters only, so callers fill them by adding to the
 * live lists; overrides is the only value with a setter.
 */
package com.valmeto.mdm.sdo.co.base;

import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the KeysAndOverrides type.
 */
public class KeysAndOverridesImpl extends SDODataObject implements KeysAndOverrides {

    @Override
    public List getKeys() {
        // Returns the property's own list. No setter is declared for keys, so entries are added to
        // this list.
        return getList("keys");
    }

    @Override
    public List getMerge() {
        return getList("merge");
    }

    @Override
    public CompositeObjectBase getOverrides() {
        return (CompositeObjectBase) getDataObject("overrides");
    }

    @Override
    public void setOverrides(CompositeObjectBase value) {
        set("overrides", value);
    }
}
