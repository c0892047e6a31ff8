package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_RELATIONSHIP: a relationship type of Hub Management taking part in one
 * hierarchy.
 */
public class ReposHmRelationshipDataObject extends AbstractDataObject {

    public ReposHmRelationshipDataObject() {
        super("ROWID_HM_RELATIONSHIP");
    }

    public String getRowidRelType() {
        return getString("ROWID_HM_REL_TYPE");
    }

    public String getRowidHierarchy() {
        return getString("ROWID_HIERARCHY");
    }
}
