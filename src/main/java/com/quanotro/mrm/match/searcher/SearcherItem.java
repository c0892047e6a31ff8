package com.quanotro.mrm.match.searcher;

/**
 * A candidate record of a search: its rowid and the match data of one of its rows in the match key
 * table.
 */
public class SearcherItem {

    private final long rowId;

    private final String data;

    public SearcherItem(long rowId, String data) {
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
