package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyDataObject;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A foreign key of the ORS: the constraint (child) table refers to its parent table.
 */
public class MrmForeignKey extends HubObject {

    private static final long serialVersionUID = 1L;

    private final ReposForeignKeyDataObject foreignKey;

    public MrmForeignKey(ReposForeignKeyDataObject foreignKey) {
        this.foreignKey = foreignKey;
    }

    public String getName() {
        return foreignKey.getName();
    }

    public String getConstraintTableRowId() {
        return foreignKey.getConstraintTableRowId();
    }

    public String getParentTableRowId() {
        return foreignKey.getParentTableRowId();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return new String[] {"Relationships", getName()};
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.RELATIONSHIP;
    }
}
