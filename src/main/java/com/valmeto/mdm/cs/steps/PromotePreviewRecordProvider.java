package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the records of a composite object for a promote preview: once told to return the pending
 * records, a record whose preview was added is read as its preview (the record as it would be
 * with the pending changes of the interaction promoted), any other as it is stored.
 */
public class PromotePreviewRecordProvider extends ReadCORecordProvider {

    private final String interactionId;

    private final Map<String, Record> pendingRecords = new HashMap<>();

    private boolean returnPending;

    public PromotePreviewRecordProvider(StepContext stepContext, ReadCOParams params, String interactionId) {
        super(stepContext, params);
        this.interactionId = interactionId;
    }

    public String getInteractionId() {
        return interactionId;
    }

    /**
     * Adds the preview of a record, by its base object and ROWID_OBJECT.
     */
    public void addPendingRecord(Record record) {
        Field rowid = record == null ? null : record.getField("ROWID_OBJECT");
        if (rowid != null && rowid.getValue() != null) {
            pendingRecords.put(key(record.getQuanotroObjectUid(), rowid.getValue().toString()), record);
        }
    }

    public void setReturnPending(boolean returnPending) {
        this.returnPending = returnPending;
    }

    @Override
    public IRecordStorage readOne(RecordKey recordKey, Simple simple, CoFilterNode filterNode, boolean isReference)
            throws StepException {
        if (returnPending && recordKey != null && recordKey.getRowid() != null) {
            Record pending = pendingRecords.get(key(simple.getHubObject().getUid().toString(), recordKey.getRowid()));
            if (pending != null) {
                return new BoStorage(pending);
            }
        }
        return super.readOne(recordKey, simple, filterNode, isReference);
    }

    private static String key(String uid, String rowid) {
        return uid + "." + rowid.trim();
    }
}
