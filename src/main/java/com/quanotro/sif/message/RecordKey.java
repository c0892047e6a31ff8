package com.quanotro.sif.message;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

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

    /**
     * @return a key of the record of the rowid
     */
    public static RecordKey rowid(String rowid) {
        RecordKey recordKey = new RecordKey();
        recordKey.setRowid(rowid);
        return recordKey;
    }

    private List<String> gbids;

    /**
     * @return the global business ids of the record, or null when not given
     */
    public List<String> getGBIDs() {
        return gbids;
    }

    public void setGBIDs(List<String> gbids) {
        this.gbids = gbids;
    }
}
