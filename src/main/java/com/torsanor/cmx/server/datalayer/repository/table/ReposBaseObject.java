package com.torsanor.cmx.server.datalayer.repository.table;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.util.BooleanUtil;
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
     * @return true when the base object is matched by exact rules only, with no match keys
     */
    public boolean isExactMatch() {
        return BooleanUtil.isTrue(getMetaData().getExactMatchIndicator());
    }

    /**
     * @return whether the automerge pairs of a match are built into match groups
     */
    public boolean isBmgOnMatch() {
        return BooleanUtil.isTrue(getMetaData().getBmgOnMatchIndicator());
    }

    /**
     * @return whether pending records (hub state 0) are matched too
     */
    public boolean isMatchPendingEnabled() {
        return BooleanUtil.isTrue(getMetaData().getMatchPendingIndicator());
    }

    /**
     * @return the most records a match queues; 0 or less for all
     */
    public int getMatchBatchSize() {
        Integer size = getMetaData().getMatchBatchSize();
        return size == null ? 0 : size;
    }

    /**
     * @return whether the records a match and merge finds no match for are accepted as unique
     */
    public boolean isToAcceptNonMatchedRecordsAsUnique() {
        return BooleanUtil.isTrue(getMetaData().getAcceptUniqueIndicator());
    }

    public boolean isStateManagementEnabled() {
        return BooleanUtil.isTrue(getMetaData().getStateManagementIndicator());
    }
}
