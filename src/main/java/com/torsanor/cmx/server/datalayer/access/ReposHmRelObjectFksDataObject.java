package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_REL_OBJECT_FKS: one of the foreign keys from a Hub Management relationship
 * base object to the entity base objects it joins.
 */
public class ReposHmRelObjectFksDataObject extends AbstractDataObject {

    public ReposHmRelObjectFksDataObject() {
        super("ROWID_HM_REL_OBJECT_FKS");
    }

    /**
     * @return the rowid of the relationship object the foreign key belongs to
     */
    public String getRowidHmRelObject() {
        return getString("ROWID_HM_REL_OBJECT");
    }

    /**
     * @return the rowid of the foreign key
     */
    public String getRowidKeyConstraint() {
        return getString("ROWID_KEY_CONSTRAINT");
    }
}
