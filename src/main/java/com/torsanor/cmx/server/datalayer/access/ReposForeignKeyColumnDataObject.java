package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_KEY_CONSTRAINT_COL: a column of a foreign key: the column of the constraint
 * (child) table and the column of the parent table it refers to.
 */
public class ReposForeignKeyColumnDataObject extends AbstractDataObject {

    public ReposForeignKeyColumnDataObject() {
        super("ROWID_KEY_CONSTRAINT_COL");
    }

    public String getForeignKeyRowId() {
        return getString("ROWID_KEY_CONSTRAINT");
    }

    public String getConstraintColumnRowId() {
        return getString("ROWID_COLUMN");
    }

    public String getParentColumnRowId() {
        return getString("ROWID_PARENT_COLUMN");
    }
}
