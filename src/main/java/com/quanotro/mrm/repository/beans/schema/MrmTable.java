package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.ReposTableDataObject;
import com.torsanor.util.BooleanUtil;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A table of the ORS with its columns.
 */
public class MrmTable extends HubObject {

    private static final long serialVersionUID = 1L;

    private final ReposTableDataObject table;

    private final List<MrmColumn> columns = new ArrayList<>();

    public MrmTable(ReposTableDataObject table) {
        this.table = table;
    }

    public ReposTableDataObject getTable() {
        return table;
    }

    public String getRowid() {
        return table.getPrimaryKey();
    }

    public String getName() {
        return table.getTableName();
    }

    /**
     * @return the id of the table's kind (TableType), or 0 when it has none
     */
    public int getTableType() {
        return table.getTypeIndicator() == null ? 0 : table.getTypeIndicator();
    }

    /**
     * @return true for a table that the hub itself owns
     */
    public boolean isSystemObject() {
        return BooleanUtil.isTrue(table.getSystemIndicator());
    }

    public List<MrmColumn> getColumns() {
        return columns;
    }

    /**
     * @return the column of the name, ignoring case, or null when the table has none
     */
    public MrmColumn findColumnByName(String name) {
        for (MrmColumn column : columns) {
            if (column.getName().equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }

    /**
     * @return the repository name of the table, its table name
     */
    public String getQuanotroObjectName(MrmRepository repository) {
        return getName();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return new String[] {"Tables", getName()};
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.BASE_OBJECT;
    }

    @Override
    public Collection<Object> getChildObjects() {
        return new ArrayList<>(columns);
    }

    /**
     * @return for a table of a base object other than the base object itself, the rowid of the base
     *         object's table
     */
    public String getParentId() {
        return table.getBaseObjectRowId();
    }

    public boolean isHistoryEnabled() {
        return BooleanUtil.isTrue(table.getHistoryIndicator());
    }

    /**
     * @return the columns the hub does not maintain itself, in the table's order
     */
    public List<MrmColumn> getNonSystemColumns() {
        List<MrmColumn> result = new ArrayList<>();
        for (MrmColumn column : columns) {
            if (!column.isSystemColumn(this)) {
                result.add(column);
            }
        }
        return result;
    }

    /**
     * @return true when the table holds entities of Hub Management
     */
    public boolean isHmTable() {
        return table.getHmIndicator();
    }
}
