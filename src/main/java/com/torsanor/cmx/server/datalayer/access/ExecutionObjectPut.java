/*
 * Carries the inputs of one put operation as plain mutable properties, each null until it is set,
 * for the put logic to read.
 */
package com.torsanor.cmx.server.datalayer.access;

import java.sql.Timestamp;

/**
 * What one put works on: the record (rowid), the source row (system, source key, or its xref
 * rowid), the version period, the interaction and the user.
 */
public class ExecutionObjectPut {

    private String tableName;

    /**
     * Rowid of the base object record; kept apart from rowidXref, which names the source row by
     * its cross-reference rowid, and from the system and source key pair, which names it the other
     * way.
     */
    private String rowid;

    private String systemName;

    private String sourceKey;

    private String rowidXref;

    /**
     * Boxed, so an interaction that was never set reads as null from getInteractionId.
     */
    private Long interactionId;

    private Timestamp periodStartDate;

    private Timestamp periodEndDate;

    private String username;

    /**
     * @return the base object put into
     */
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getRowid() {
        return rowid;
    }

    public void setRowid(String rowid) {
        this.rowid = rowid;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public String getRowidXref() {
        return rowidXref;
    }

    public void setRowidXref(String rowidXref) {
        this.rowidXref = rowidXref;
    }

    public Long getInteractionId() {
        return interactionId;
    }

    /**
     * Takes a primitive long, so once set, the id cannot be cleared back to null through this
     * setter. Passing a null Long fails with a NullPointerException on unboxing.
     */
    public void setInteractionId(long interactionId) {
        this.interactionId = interactionId;
    }

    public Timestamp getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(Timestamp periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public Timestamp getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(Timestamp periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
