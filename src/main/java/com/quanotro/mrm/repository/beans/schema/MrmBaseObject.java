package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposTableDataObject;

/**
 * A base object: the table of the ORS that holds the master records of one kind of entity.
 */
public class MrmBaseObject extends MrmTable {

    private static final long serialVersionUID = 1L;

    public MrmBaseObject(ReposTableDataObject table) {
        super(table);
    }
}
