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
}
