/*
 * Holds a record key as four string properties of an SDO data object: a rowid, or a source key
 * together with the system name it comes from, plus a cross-reference rowid. Nothing here checks
 * which of these are set or that they agree.
 */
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

    @Override
    public String getSourceKey() {
        return getString("sourceKey");
    }

    @Override
    public void setSourceKey(String value) {
        set("sourceKey", value);
    }

    @Override
    public String getSystemName() {
        return getString("systemName");
    }

    @Override
    public void setSystemName(String value) {
        set("systemName", value);
    }

    @Override
    public String getRowidXref() {
        return getString("rowidXref");
    }

    @Override
    public void setRowidXref(String value) {
        set("rowidXref", value);
    }
}
