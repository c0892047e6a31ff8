package com.torsanor.cmx.server.datalayer.repository.table;

import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;

/**
 * A base object of the ORS as the server addresses it.
 */
public class ReposBaseObject extends ReposTable {

    private static final long serialVersionUID = 1L;

    public ReposBaseObject(MrmBaseObject baseObject) {
        super(baseObject);
    }

    public MrmBaseObject getMrmBaseObject() {
        return (MrmBaseObject) getMrmTable();
    }
}
