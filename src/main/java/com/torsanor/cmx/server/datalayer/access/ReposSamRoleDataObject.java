/*
 * Maps one role row. getRowId and setRowId go through the base class's primary key instead of a
 * named column, while the name and description are read and written by column name.
 */
package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_SAM_ROLE: a role of the ORS, which users are given.
 */
public class ReposSamRoleDataObject extends AbstractDataObject {

    public ReposSamRoleDataObject() {
        super("ROWID_SAM_ROLE");
    }

    public String getRowId() {
        return getPrimaryKey();
    }

    public void setRowId(String value) {
        setPrimaryKey(value);
    }

    public String getName() {
        return getString("ROLE_NAME");
    }

    public void setName(String value) {
        set("ROLE_NAME", value);
    }

    public String getDescription() {
        return getString("DESCRIPTION");
    }

    public void setDescription(String value) {
        set("DESCRIPTION", value);
    }
}
