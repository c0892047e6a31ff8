package com.quanotro.mrm.match;

/**
 * A record taking part in a match: its rowid and its match data. One node is refilled with each
 * record in turn.
 */
public class MatchNode {

    private long rowId;

    private String data;

    /**
     * @param meta the match metadata of the base object the records belong to
     */
    public MatchNode(SSAMeta meta) {
    }

    public void updateMatchNode(long rowId, String data) {
        this.rowId = rowId;
        this.data = data;
    }

    public long getRowId() {
        return rowId;
    }

    public String getData() {
        return data;
    }
}
