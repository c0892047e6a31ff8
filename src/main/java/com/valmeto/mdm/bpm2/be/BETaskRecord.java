package com.valmeto.mdm.bpm2.be;

/**
 * A record a task is about: its business entity (node) and either its rowid or its source key
 * and system, with the cross-reference rowid when the record is an XREF.
 */
public class BETaskRecord {

    private String rowId;

    private String businessEntityNode;

    private String sourceKey;

    private String systemName;

    private String xrefRowId;

    public BETaskRecord(String rowId, String businessEntityNode) {
        this.rowId = rowId;
        this.businessEntityNode = businessEntityNode;
    }

    public BETaskRecord(String sourceKey, String systemName, String businessEntityNode) {
        this.sourceKey = sourceKey;
        this.systemName = systemName;
        this.businessEntityNode = businessEntityNode;
    }

    public String getRowId() {
        return rowId;
    }

    public String getBusinessEntityNode() {
        return businessEntityNode;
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

    public String getXrefRowId() {
        return xrefRowId;
    }

    public void setXrefRowId(String xrefRowId) {
        this.xrefRowId = xrefRowId;
    }
}
