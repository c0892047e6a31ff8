package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_DATABASE in the master database: a database of the hub, the master itself or
 * an ORS, with how to reach it.
 */
public class ReposDatabaseDataObject extends AbstractDataObject {

    public ReposDatabaseDataObject() {
        super("ROWID_DATABASE");
    }

    public String getDatabaseId() {
        return getString("DATABASE_ID");
    }

    public String getDisplayName() {
        return getString("DISPLAY_NAME");
    }

    public String getDatabaseHost() {
        return getString("DATABASE_HOST");
    }

    public String getDatabaseName() {
        return getString("DATABASE_NAME");
    }

    public String getSchemaName() {
        return getString("SCHEMA_NAME");
    }

    public String getJdbcUrl() {
        return getString("JDBC_URL");
    }

    public String getUserName() {
        return getString("USER_NAME");
    }

    public String getPassword() {
        return getString("PASSWORD");
    }
}
