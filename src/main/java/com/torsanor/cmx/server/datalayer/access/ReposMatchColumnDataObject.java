package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_MATCH_COLUMN: a match column of a base object, read from its source columns
 * along its match path.
 */
public class ReposMatchColumnDataObject extends AbstractDataObject {

    public ReposMatchColumnDataObject() {
        super("ROWID_MATCH_COLUMN");
    }

    public Integer getMatchKeyIndicator() {
        return getInteger("MATCH_KEY_IND");
    }

    public String getPathComponentRowId() {
        return getString("ROWID_PATH_COMPONENT");
    }
}
