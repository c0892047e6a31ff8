/*
 * Implements BaseObject by passing a fixed property name to the inherited getString, getDataObject
 * and set; each getter and setter pair shares one name, so changing one side alone splits the
 * pair.
 */
package com.valmeto.mdm.sdo.co.base;

import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;

/**
 * The SDO data object of the BaseObject type.
 */
public class BaseObjectImpl extends CompositeObjectBaseImpl implements BaseObject {

    @Override
    public String getRowidObject() {
        return getString("rowidObject");
    }

    @Override
    public void setRowidObject(String value) {
        set("rowidObject", value);
    }

    @Override
    public String getLabel() {
        return getString("label");
    }

    @Override
    public void setLabel(String value) {
        set("label", value);
    }

    @Override
    public EffectivePeriod getEffectivePeriod() {
        // The nested object is cast, so a value of another type in this property fails here with a
        // ClassCastException.
        return (EffectivePeriod) getDataObject("effectivePeriod");
    }

    @Override
    public void setEffectivePeriod(EffectivePeriod value) {
        set("effectivePeriod", value);
    }

    @Override
    public Key getKey() {
        return (Key) getDataObject("key");
    }

    @Override
    public void setKey(Key value) {
        set("key", value);
    }
}
