package com.valmeto.mdm.sdo.task.base;

/**
 * A record a task is about: the business entity (node) and its rowid, or its source key and system.
 */
public interface TaskRecord {

    String getBusinessEntity();

    void setBusinessEntity(String value);

    String getRowid();

    void setRowid(String value);

    String getSourceKey();

    void setSourceKey(String value);

    String getSystemName();

    void setSystemName(String value);

    String getRowidXref();

    void setRowidXref(String value);
}
