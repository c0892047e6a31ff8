package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_DB_VERSION in the master database: the version of the master's schema.
 */
public class ReposMasterDatabaseVersionDataObject extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public ReposMasterDatabaseVersionDataObject() {
        super("DB_VERSION");
    }
}
