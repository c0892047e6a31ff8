package com.torsanor.cmx.server.datalayer.repository.table;

import com.torsanor.cmx.server.datalayer.access.ReposTableDataObject;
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
}
