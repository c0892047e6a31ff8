package com.quanotro.mrm.match;

/**
 * A record to search for: its rowid and its match data.
 */
public class RangerNode {

    private final long rowid;

    private final String data;

    public RangerNode(long rowid, String data) {
        this.rowid = rowid;
        this.data = data;
    }
}
