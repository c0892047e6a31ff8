package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_SAM_ROLE_FILTER: the data security filter of a role on one base object, a SQL
 * condition on the base object's columns that the records a holder of the role reads must meet.
 */
public class ReposSamRoleFilterDataObject extends AbstractDataObject {

    public ReposSamRoleFilterDataObject() {
        super("ROWID_SAM_ROLE_FILTER");
    }

    public String getSamRoleRowId() {
        return getString("ROWID_SAM_ROLE");
    }

    public void setSamRoleRowId(String value) {
        set("ROWID_SAM_ROLE", value);
    }

    public String getTableRowId() {
        return getString("ROWID_TABLE");
    }

    public void setTableRowId(String value) {
        set("ROWID_TABLE", value);
    }

    /**
     * @return the condition, on the base object's columns without a table name
     */
    public String getFilterSql() {
        return getString("FILTER_SQL");
    }

    public void setFilterSql(String value) {
        set("FILTER_SQL", value);
    }
}
