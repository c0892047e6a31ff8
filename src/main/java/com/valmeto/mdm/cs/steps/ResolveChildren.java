package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.GetRequest;
import com.quanotro.sif.message.mrm.GetResponse;

import commonj.sdo.DataObject;

import java.util.List;

/**
 * Resolves the records that the nodes of a composite object name by the source key of their key:
 * a node whose source key names a record of its system gets that record's rowid, so that it is
 * written as the record it is; a node whose source key names none stays a new record.
 */
public class ResolveChildren {

    private final StepContext stepContext;

    public ResolveChildren(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public DataObject resolve(DataObject entity) throws StepException {
        for (CoNodes.Node node : CoNodes.of(stepContext, entity)) {
            DataObject dataObject = node.dataObject;
            if (StepHelper.getRowidObject(dataObject) != null || dataObject.getInstanceProperty("key") == null
                    || !dataObject.isSet("key")) {
                continue;
            }
            DataObject key = dataObject.getDataObject("key");
            String sourceKey = key.getString("sourceKey");
            String systemName = WriteCOHelper.getSystemName(stepContext.getMrmRepository(), key.getString("systemName"));
            if (sourceKey == null || systemName == null) {
                continue;
            }
            RecordKey recordKey = new RecordKey();
            recordKey.setSourceKey(sourceKey);
            recordKey.setSystemName(systemName);
            GetRequest getRequest = new GetRequest();
            getRequest.setRecordKey(recordKey);
            getRequest.setQuanotroObjectUid(node.simple.getHubObject().getUid().toString());
            String rowid = rowid(getRequest);
            if (rowid != null) {
                key.setString("rowid", rowid);
            }
        }
        return entity;
    }

    private String rowid(GetRequest getRequest) throws StepException {
        try {
            GetResponse response = (GetResponse) stepContext.getSif().call(getRequest);
            List<?> records = response.getRecords();
            return records.isEmpty() || response.getRecordKey() == null ? null
                    : response.getRecordKey().getRowid().trim();
        } catch (StepException e) {
            if ("SIP-14404".equals(e.getErrorCode())) {
                return null;
            }
            throw e;
        }
    }
}
