package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_KEY_CONSTRAINT: a foreign key from a child (constraint) table to its parent table.
 */
public class ReposForeignKeyDataObject extends AbstractDataObject {

    public ReposForeignKeyDataObject() {
        super("ROWID_KEY_CONSTRAINT");
    }

    public String getName() {
        return getString("CONSTRAINT_NAME");
    }

    public void setName(String value) {
        set("CONSTRAINT_NAME", value);
    }

    public String getConstraintTableRowId() {
        return getString("ROWID_TABLE");
    }

    public void setConstraintTableRowId(String value) {
        set("ROWID_TABLE", value);
    }

    public String getParentTableRowId() {
        return getString("ROWID_PARENT_TABLE");
    }

    public void setParentTableRowId(String value) {
        set("ROWID_PARENT_TABLE", value);
    }

    /**
     * @return 1 for a foreign key the hub itself owns
     */
    public Integer getSystemIndicator() {
        return getInteger("SYSTEM_IND");
    }

    /**
     * @return 1 when unmerging a parent record unmerges its child records too
     */
    public Integer getCascadeUnmergeIndicator() {
        return getInteger("CASCADE_UNMERGE_IND");
    }

    public void setSystemIndicator(Integer value) {
        set("SYSTEM_IND", value);
    }
}
