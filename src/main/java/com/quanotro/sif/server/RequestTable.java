package com.quanotro.sif.server;

import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.cmx.server.datalayer.repository.table.ReposTable;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.util.function.Supplier;

/**
 * The table a request is about, as its object uid names it, with the rowid of the record its key
 * names.
 */
public class RequestTable {

    private final ReposTable table;

    private final Supplier<String> rowidFinder;

    private String rowid;

    /**
     * @param rowidFinder finds the rowid of the record the request's key names, when it is first
     *        asked for
     */
    RequestTable(MrmTable table, Supplier<String> rowidFinder) {
        this.table = table instanceof MrmBaseObject ? new ReposBaseObject((MrmBaseObject) table) : new ReposTable(table);
        this.rowidFinder = rowidFinder;
    }

    public boolean isBaseObject() {
        return table instanceof ReposBaseObject;
    }

    /**
     * @return the base object, or null when the table is none
     */
    public ReposBaseObject baseObject() {
        return isBaseObject() ? (ReposBaseObject) table : null;
    }

    public ReposTable table() {
        return table;
    }

    /**
     * @return the table the records of this table belong to: the base object itself
     */
    public ReposTable parentTable() {
        return table;
    }

    /**
     * @return the rowid of the record the request's key names, or null when it names none
     */
    public String rowid() {
        if (rowid == null) {
            rowid = rowidFinder.get();
        }
        return rowid;
    }

    @Override
    public String toString() {
        return table.getPhysicalName();
    }
}
