package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposTableDataObject;

/**
 * A dependent object: a table of the ORS whose rows belong to the records of a base object and
 * that, like a base object, secures its columns one by one.
 */
public class MrmDependentObject extends MrmTable {

    private static final long serialVersionUID = 1L;

    public MrmDependentObject(ReposTableDataObject table) {
        super(table);
    }
}
