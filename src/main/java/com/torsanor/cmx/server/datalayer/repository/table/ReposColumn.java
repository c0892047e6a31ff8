package com.torsanor.cmx.server.datalayer.repository.table;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.system.ReposSystem;
import com.torsanor.cmx.server.datalayer.repository.trust.ReposSystemColumnTrust;
import com.torsanor.util.database.DataType;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;

import java.io.Serializable;

/**
 * A column of the ORS as the server addresses it.
 */
public class ReposColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MrmColumn column;

    public ReposColumn(MrmColumn column) {
        this.column = column;
    }

    public String getRowid() {
        return column.getColumn().getPrimaryKey();
    }

    public String getPhysicalName() {
        return column.getName();
    }

    /**
     * @return the trust settings the system has for the column, or null when the column is not
     *         trusted or the system has none for it
     */
    public ReposSystemColumnTrust getTrustSettings(ConnectionData connectionData, ReposSystem system)
            throws ReposException {
        if (!column.isTrusEnabled()) {
            return null;
        }
        return ReposSystemColumnTrust.find(connectionData, system.getRowid(), getRowid());
    }

    public boolean isTrustEnabled() {
        return column.isTrusEnabled();
    }

    public String getPrimaryKey() {
        return getRowid();
    }

    /**
     * @return true for a column of a date type (DATE or TIMESTAMP)
     */
    public boolean isDateType() {
        return column.getDataType() == DataType.DATE || column.getDataType() == DataType.TIMESTAMP;
    }

    /**
     * @return the column of the rowid in the ORS's repository, or null
     */
    public static ReposColumn getColumn(ConnectionData connectionData, String rowid) throws ReposException {
        MrmColumn column = MetaDataUtils.getMrmRepository(connectionData).findColumnById(rowid);
        return column == null ? null : new ReposColumn(column);
    }
}
