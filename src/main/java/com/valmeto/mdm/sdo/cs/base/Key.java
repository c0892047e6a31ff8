package com.valmeto.mdm.sdo.cs.base;

/**
 * The key of a record: its rowid.
 */
public interface Key {

    String getRowid();

    void setRowid(String value);
}
