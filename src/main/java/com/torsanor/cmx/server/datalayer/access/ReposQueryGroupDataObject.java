package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_QUERY_GROUP: a group of saved queries.
 */
public class ReposQueryGroupDataObject extends AbstractDataObject {

    public ReposQueryGroupDataObject() {
        super("ROWID_QUERY_GROUP");
    }

    public String getName() {
        return getString("GROUP_NAME");
    }
}
