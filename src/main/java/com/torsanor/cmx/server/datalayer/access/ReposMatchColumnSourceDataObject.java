package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_MATCH_COLUMN_SOURCE: a source column of a match column.
 */
public class ReposMatchColumnSourceDataObject extends AbstractDataObject {

    public ReposMatchColumnSourceDataObject() {
        super("ROWID_MATCH_COLUMN_SOURCE");
    }

    public String getMatchColumnRowId() {
        return getString("ROWID_MATCH_COLUMN");
    }

    public String getColumnRowId() {
        return getString("ROWID_COLUMN");
    }
}
