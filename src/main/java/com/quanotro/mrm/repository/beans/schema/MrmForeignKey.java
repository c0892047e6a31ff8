package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyDataObject;
import com.torsanor.util.BooleanUtil;
import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyColumnDataObject;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.List;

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

    private final List<ReposForeignKeyColumnDataObject> columns = new ArrayList<>();

    public String getRowid() {
        return foreignKey.getPrimaryKey();
    }

    public boolean isSystem() {
        return BooleanUtil.isTrue(foreignKey.getSystemIndicator());
    }

    public boolean isCascadeUnmergeEnabled() {
        return BooleanUtil.isTrue(foreignKey.getCascadeUnmergeIndicator());
    }

    /**
     * @return the live list of the key's columns
     */
    public List<ReposForeignKeyColumnDataObject> getColumns() {
        return columns;
    }

    /**
     * @return the rowids of the key's columns of the constraint (child) table, in order
     */
    public List<String> getKeyColumnRowids() {
        List<String> rowids = new ArrayList<>();
        for (ReposForeignKeyColumnDataObject column : columns) {
            rowids.add(column.getConstraintColumnRowId());
        }
        return rowids;
    }

    /**
     * @return the key's first column, or null when it has none
     */
    public ReposForeignKeyColumnDataObject getFirstColumn() {
        return columns.isEmpty() ? null : columns.get(0);
    }

    /**
     * @return the repository name of the key, as CO constraints name it: its relationship name of
     *         the child table and columns and the parent table and columns, a parent column being
     *         ROWID_OBJECT where the key names none
     */
    public String getQuanotroObjectName(MrmRepository repository) {
        List<String> childColumns = new ArrayList<>();
        List<String> parentColumns = new ArrayList<>();
        for (ReposForeignKeyColumnDataObject column : columns) {
            childColumns.add(repository.findColumnById(column.getConstraintColumnRowId()).getName());
            String parentColumn = column.getParentColumnRowId();
            parentColumns.add(parentColumn == null ? "ROWID_OBJECT" : repository.findColumnById(parentColumn).getName());
        }
        return QuanotroObjectType.makeRelationshipName(repository.findTableById(getConstraintTableRowId()).getName(),
                childColumns, repository.findTableById(getParentTableRowId()).getName(), parentColumns);
    }

    /**
     * @return the key's row of C_REPOS_KEY_CONSTRAINT
     */
    public ReposForeignKeyDataObject getKeyConstraint() {
        return foreignKey;
    }

    /**
     * @return the uid of the key's relationship name, RELATIONSHIP.name
     */
    public String getQuanotroObjectUid(MrmRepository repository) {
        return QuanotroObjectType.RELATIONSHIP.makeUid(getQuanotroObjectName(repository));
    }
}
