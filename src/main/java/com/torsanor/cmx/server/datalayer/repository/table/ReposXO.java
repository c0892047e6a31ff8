package com.torsanor.cmx.server.datalayer.repository.table;

import com.quanotro.mrm.repository.beans.schema.MrmTable;

/**
 * An XO table of the ORS: a table with match settings of its own, as a base object has.
 */
public class ReposXO extends ReposTopObject {

    private static final long serialVersionUID = 1L;

    public ReposXO(MrmTable table) {
        super(table);
    }
}
