package com.quanotro.mrm.match;

/**
 * A record taking part in a match: its rowid and its match data.
 */
public class MatchNode {

    private final long rowId;

    private final String data;

    public MatchNode(long rowId, String data) {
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
