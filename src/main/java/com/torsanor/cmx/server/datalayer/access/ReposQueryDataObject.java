package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_QUERY: a saved query of a query group, its text in SQL_STRING.
 */
public class ReposQueryDataObject extends AbstractDataObject {

    public ReposQueryDataObject() {
        super("ROWID_QUERY");
    }

    public String getQueryGroupRowId() {
        return getString("ROWID_QUERY_GROUP");
    }

    public String getName() {
        return getString("QUERY_NAME");
    }

    public String getSqlString() {
        return getString("SQL_STRING");
    }
}
