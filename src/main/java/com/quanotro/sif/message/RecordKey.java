package com.quanotro.sif.message;

import java.io.Serializable;
import java.util.Date;

/**
 * Names a record: by the rowid of its base object row, or by the source key and system of one of
 * its cross-reference rows (or the rowid of that row), optionally within an effective period.
 */
public class RecordKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rowid;

    private String sourceKey;

    private String systemName;

    private String rowidXref;

    private Date periodStartDate;

    private Date periodEndDate;

    public String getRowid() {
        return rowid;
    }

    public void setRowid(String rowid) {
        this.rowid = rowid;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getRowidXref() {
        return rowidXref;
    }

    public void setRowidXref(String rowidXref) {
        this.rowidXref = rowidXref;
    }

    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(Date periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(Date periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    @Override
    public String toString() {
        return "RecordKey[rowid=" + rowid + ", sourceKey=" + sourceKey + ", system=" + systemName + ", rowidXref="
                + rowidXref + "]";
    }
}
