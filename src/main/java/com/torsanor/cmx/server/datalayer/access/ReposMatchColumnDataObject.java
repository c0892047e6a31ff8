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

    /**
     * @return the base object the match column belongs to
     */
    public String getTableRowId() {
        return getString("ROWID_TABLE");
    }

    public String getColumnName() {
        return getString("COLUMN_NAME");
    }

    public Integer getFuzzyIndicator() {
        return getInteger("FUZZY_IND");
    }

    /**
     * @return the key level of a match key column: Limited, Standard, Extended or Preferred
     */
    public String getKeyWidth() {
        return getString("KEY_WIDTH");
    }
}
