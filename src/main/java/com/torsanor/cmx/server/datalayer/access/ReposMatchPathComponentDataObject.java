package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_MATCH_PATH_COMPONENT: a step of a match path: the foreign key that leads from
 * the component above it, or none for the path's root.
 */
public class ReposMatchPathComponentDataObject extends AbstractDataObject {

    public ReposMatchPathComponentDataObject() {
        super("ROWID_PATH_COMPONENT");
    }

    public String getForeignKeyRowId() {
        return getString("ROWID_KEY_CONSTRAINT");
    }

    public String getParentPathComponentRowId() {
        return getString("ROWID_PARENT_PATH_COMPONENT");
    }

    public String getName() {
        return getString("PATH_COMPONENT_NAME");
    }

    /**
     * @return the rowid of the base object whose match path holds the component
     */
    public String getOwnerTableRowId() {
        return getString("ROWID_TABLE");
    }

    /**
     * @return the rowid of the table that the component's step leads from
     */
    public String getParentTableRowId() {
        return getString("ROWID_PARENT_TABLE");
    }

    /**
     * @return whether a record without rows on the component's table is left out
     */
    public Integer getCheckMissingChildrenIndicator() {
        return getInteger("CHECK_MISSING_CHILDREN_IND");
    }

    /**
     * @return the table whose match input the component's table has of its own, or null
     */
    public String getMtipRowId() {
        return getString("ROWID_MTIP");
    }
}
