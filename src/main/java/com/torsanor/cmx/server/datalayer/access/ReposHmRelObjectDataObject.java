package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_HM_REL_OBJECT: a base object that holds the relationships of Hub Management,
 * with the foreign keys from its relationship type and hierarchy columns, and whether it is a
 * relationship kept as a plain foreign key of a child base object.
 */
public class ReposHmRelObjectDataObject extends AbstractDataObject {

    public ReposHmRelObjectDataObject() {
        super("ROWID_HM_REL_OBJECT");
    }

    public String getTableRowId() {
        return getString("ROWID_TABLE");
    }

    public String getRowidFkRelType() {
        return getString("ROWID_FK_REL_TYPE");
    }

    public String getRowidFkHierarchy() {
        return getString("ROWID_FK_HIERARCHY");
    }

    public Integer getFkRelInd() {
        return getInteger("FK_REL_IND");
    }
}
