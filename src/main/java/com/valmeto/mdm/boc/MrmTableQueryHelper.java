package com.valmeto.mdm.boc;

import com.quanotro.mrm.repository.beans.schema.MrmTable;

/**
 * The names of the tables of a base object that queries read: the base object table, its
 * cross-reference table and the history of its cross-reference rows.
 */
public class MrmTableQueryHelper {

    private final MrmTable table;

    public MrmTableQueryHelper(MrmTable table) {
        this.table = table;
    }

    public MrmTable getTable() {
        return table;
    }

    public String getTableName() {
        return table.getName();
    }

    public String getXrefTableName() {
        return table.getName() + "_XREF";
    }

    public String getHistoryXrefTableName() {
        return table.getName() + "_HXRF";
    }
}
