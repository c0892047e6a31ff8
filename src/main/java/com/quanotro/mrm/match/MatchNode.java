package com.quanotro.mrm.match;

/**
 * A record taking part in a match: its rowid and its match data, and whether it was matched
 * already (for base objects that match each record only once).
 */
public class MatchNode {

    private long rowId;

    private String data;

    private boolean matchExists;

    public MatchNode(long rowId, String data) {
        this.rowId = rowId;
        this.data = data;
    }

    /**
     * A node to fill with updateMatchNode, record by record, for matches on the metadata.
     */
    public MatchNode(SSAMeta meta) {
    }

    public void updateMatchNode(long rowIdObject, String matchData) {
        this.rowId = rowIdObject;
        this.data = matchData;
        this.matchExists = false;
    }

    public long getRowId() {
        return rowId;
    }

    public String getData() {
        return data;
    }

    public boolean doesMatchExist() {
        return matchExists;
    }

    public void setMatchExists() {
        matchExists = true;
    }

    /**
     * @return whether this record's rowid is greater than the other's
     */
    public boolean greater(MatchNode other) {
        return rowId > other.rowId;
    }
}
