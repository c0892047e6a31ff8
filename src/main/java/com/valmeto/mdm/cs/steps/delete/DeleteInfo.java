package com.valmeto.mdm.cs.steps.delete;

/**
 * One match to remove: the CO node and the rowids of its two records.
 */
public class DeleteInfo {

    private final String nodeName;
    private final String rowid1;
    private final String rowid2;

    public DeleteInfo(String nodeName, String rowid1, String rowid2) {
        this.nodeName = nodeName;
        this.rowid1 = rowid1;
        this.rowid2 = rowid2;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getRowid1() {
        return rowid1;
    }

    public String getRowid2() {
        return rowid2;
    }

    @Override
    public String toString() {
        return "DeleteInfo [nodeName=" + nodeName + ", rowid1=" + rowid1 + ", rowid2=" + rowid2 + "]";
    }
}
