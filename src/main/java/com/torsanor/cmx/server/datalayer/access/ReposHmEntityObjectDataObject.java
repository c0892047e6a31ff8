package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_ENTITY_OBJECT: a base object that holds the entities of Hub Management, with
 * the foreign key from its entity type column to the table of its entity types.
 */
public class ReposHmEntityObjectDataObject extends AbstractDataObject {

    public ReposHmEntityObjectDataObject() {
        super("ROWID_HM_ENTITY_OBJECT");
    }

    public String getTableRowId() {
        return getString("ROWID_TABLE");
    }

    public String getRowidKeyConstraint() {
        return getString("ROWID_KEY_CONSTRAINT");
    }
}
