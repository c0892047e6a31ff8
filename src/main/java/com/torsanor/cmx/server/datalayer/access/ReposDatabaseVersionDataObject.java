package com.torsanor.cmx.server.datalayer.access;

/**
 * The row of C_REPOS_DB_VERSION of an ORS: its settings, such as whether API calls and batch jobs
 * run at the same time.
 */
public class ReposDatabaseVersionDataObject extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    public ReposDatabaseVersionDataObject() {
        super("API_BATCH_INTEROP_IND");
    }

    public Integer getApiBatchInteropInd() {
        return getInteger("API_BATCH_INTEROP_IND");
    }
}
