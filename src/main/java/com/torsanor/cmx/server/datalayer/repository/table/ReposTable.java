package com.torsanor.cmx.server.datalayer.repository.table;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.ReposTableDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.io.Serializable;

/**
 * A table of the ORS as the server addresses it: its physical name and its repository row.
 */
public class ReposTable implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MrmTable table;

    public ReposTable(MrmTable table) {
        this.table = table;
    }

    public MrmTable getMrmTable() {
        return table;
    }

    public String getRowid() {
        return table.getRowid();
    }

    public String getPhysicalName() {
        return table.getName();
    }

    /**
     * @return the table's row of C_REPOS_TABLE
     */
    public ReposTableDataObject getMetaData() {
        return table.getTable();
    }

    @Override
    public String toString() {
        return getPhysicalName();
    }

    /**
     * @return the kind of the table, or null for a kind of no known id
     */
    public TableType getType() {
        for (TableType type : TableType.values()) {
            if (type.getId() == table.getTableType()) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return the table of the rowid in the ORS's repository (a base object or XO as such), or null
     */
    public static ReposTable getTableByRowId(ConnectionData connectionData, String rowid) throws ReposException {
        return wrap(MetaDataUtils.getMrmRepository(connectionData).findTableById(rowid));
    }

    /**
     * @return the table of the name in the ORS's repository, or null
     */
    public static ReposTable getTableByName(ConnectionData connectionData, String name) throws ReposException {
        return wrap(MetaDataUtils.getMrmRepository(connectionData).findTableByName(name));
    }

    private static ReposTable wrap(MrmTable table) {
        if (table instanceof MrmBaseObject) {
            return new ReposBaseObject((MrmBaseObject) table);
        }
        if (table != null && table.getTableType() == TableType.XO.getId()) {
            return new ReposXO(table);
        }
        return table == null ? null : new ReposTable(table);
    }
}
