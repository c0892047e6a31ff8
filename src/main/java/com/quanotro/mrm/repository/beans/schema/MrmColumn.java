package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposColumnDataObject;
import com.torsanor.util.BooleanUtil;
import com.torsanor.util.database.DataType;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A column of a table of the ORS.
 */
public class MrmColumn extends HubObject {

    private static final long serialVersionUID = 1L;

    private final ReposColumnDataObject column;

    private final MrmTable table;

    public MrmColumn(ReposColumnDataObject column, MrmTable table) {
        this.column = column;
        this.table = table;
    }

    public ReposColumnDataObject getColumn() {
        return column;
    }

    public MrmTable getTable() {
        return table;
    }

    public String getName() {
        return column.getColumnName();
    }

    public DataType getDataType() {
        return DataType.fromName(column.getDataTypeName());
    }

    /**
     * @return true for a column that the hub maintains itself; it belongs to a system table or is
     *         marked as a system column
     */
    public boolean isSystemColumn(MrmRepository repository) {
        return table.isSystemObject() || BooleanUtil.isTrue(column.getSystemIndicator());
    }

    public boolean isPutable() {
        return BooleanUtil.isTrue(column.getPutableIndicator());
    }

    public boolean isTrusEnabled() {
        return BooleanUtil.isTrue(column.getTrustIndicator());
    }

    /**
     * @return the uid of the column: its type, then the table and column names
     */
    public String getQuanotroObjectUid(MrmRepository repository) {
        return QuanotroObjectType.COLUMN.name() + "." + table.getName() + "|" + getName();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return appendGlobalUid(table.getGlobalUid(repository), "Columns", getName());
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.COLUMN;
    }

    /**
     * @return true for a column that the hub maintains itself in the given table: the table is a
     *         system table, or the column is marked as a system column
     */
    public boolean isSystemColumn(MrmTable table) {
        return table.isSystemObject() || BooleanUtil.isTrue(column.getSystemIndicator());
    }
}
