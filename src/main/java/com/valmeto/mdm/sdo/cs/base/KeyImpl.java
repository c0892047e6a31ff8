package com.valmeto.mdm.sdo.cs.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the Key type.
 */
public class KeyImpl extends SDODataObject implements Key {

    @Override
    public String getRowid() {
        return getString("rowid");
    }

    @Override
    public void setRowid(String value) {
        set("rowid", value);
    }
}
