package com.torsanor.cmx.server.datalayer.hierarchy;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.ExecutionObjectPut;
import com.torsanor.cmx.server.datalayer.repository.table.ReposTable;
import com.valmeto.mdm.statemanagement.HubStateUtil;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.PutRequest;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Puts of hierarchy records.
 */
public final class Hierarchy {

    /** The column of a cross-reference row that marks its period deleted. */
    public static final String DELETED_IND = "DELETED_IND";

    private Hierarchy() {
    }

    /**
     * Makes the put that deletes (or undeletes) a record's period through a system: a row of the
     * system keyed by the record's rowid, over the period, that carries the deleted indicator. The
     * indicator goes into the put data, which the put writes with the row.
     *
     * @param connectionData the ORS
     * @param put the record put into and the interaction
     * @param systemName the system the row comes from
     * @param table the base object
     * @param deleted true to delete the period, false to undelete it
     * @param putData filled with the values the put writes beside the record's fields
     */
    public static PutRequest createPutRequestForDeletedInd(ConnectionData connectionData, ExecutionObjectPut put,
            String systemName, ReposTable table, boolean deleted, Timestamp periodStartDate, Timestamp periodEndDate,
            Map<String, Object> putData) {
        RecordKey key = new RecordKey();
        key.setRowid(put.getRowid());
        key.setSystemName(systemName);
        key.setSourceKey(put.getRowid() == null ? put.getSourceKey() : put.getRowid().trim());
        Record record = new Record();
        record.setQuanotroObjectUid(QuanotroObjectType.BASE_OBJECT.makeUid(table.getPhysicalName()));
        PutRequest request = new PutRequest();
        request.setOrsId(connectionData.getDatabaseId());
        request.setUsername(put.getUsername());
        request.setRecordKey(key);
        request.setRecord(record);
        request.setPeriodStartDate(periodStartDate);
        request.setPeriodEndDate(periodEndDate);
        request.setInteractionId(put.getInteractionId() == null ? null : put.getInteractionId().toString());
        putData.put(DELETED_IND, deleted ? HubStateUtil.DELETED_IND_VALUE : 0);
        return request;
    }
}
