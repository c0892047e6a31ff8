package com.valmeto.mdm.sdo.cs.base;

/**
 * The key of a record: its rowid, or its source key in a source system.
 */
public interface Key {

    String getRowid();

    void setRowid(String value);

    String getSourceKey();

    void setSourceKey(String value);

    String getSystemName();

    void setSystemName(String value);

    String getRowidXref();

    void setRowidXref(String value);
}
