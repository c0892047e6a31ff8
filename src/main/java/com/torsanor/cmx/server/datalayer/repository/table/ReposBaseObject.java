package com.torsanor.cmx.server.datalayer.repository.table;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;

/**
 * A base object of the ORS as the server addresses it.
 */
public class ReposBaseObject extends ReposTopObject {

    private static final long serialVersionUID = 1L;

    public ReposBaseObject(MrmBaseObject baseObject) {
        super(baseObject);
    }

    public MrmBaseObject getMrmBaseObject() {
        return (MrmBaseObject) getMrmTable();
    }

    /**
     * @return the base object of the rowid, or null when the rowid names no base object
     */
    public static ReposBaseObject getBaseObject(ConnectionData connectionData, String rowid) throws ReposException {
        ReposTable table = getTableByRowId(connectionData, rowid);
        return table instanceof ReposBaseObject ? (ReposBaseObject) table : null;
    }

    public String getTempSpaceName() {
        return getMetaData().getTempSpaceName();
    }

    public String getDataSpaceName() {
        return getMetaData().getDataSpaceName();
    }

    public String getIndexSpaceName() {
        return getMetaData().getIndexSpaceName();
    }

    /**
     * @return the parallel degree of the statements on the base object, 1 when it has none
     */
    public int getParallelDegree() {
        Integer degree = getMetaData().getParallelDegree();
        return degree == null ? 1 : degree;
    }
}
