package com.quanotro.sif.message;

/**
 * A field of a best version of the truth: the value with its lineage, the cross-reference row that
 * gave it (its ROWID_XREF), and that row's source system and source key.
 */
public class BvtField extends Field {

    private static final long serialVersionUID = 1L;

    private String rowidLineage;

    private String systemName;

    private String sourceKey;

    public BvtField(String name, Object value, String rowidLineage, String systemName, String sourceKey) {
        super(name, value);
        this.rowidLineage = rowidLineage;
        this.systemName = systemName;
        this.sourceKey = sourceKey;
    }

    public String getRowidLineage() {
        return rowidLineage;
    }

    public void setRowidLineage(String rowidLineage) {
        this.rowidLineage = rowidLineage;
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
}
