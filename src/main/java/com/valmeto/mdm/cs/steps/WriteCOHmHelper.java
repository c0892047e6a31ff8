package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.hm.DeleteRelationshipRequest;
import com.quanotro.sif.message.hm.UpdateRelationshipRequest;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;

/**
 * Builds the SIF requests of a composite-object write for nodes stored in a Hub Management
 * relationship object instead of a plain base object.
 */
public class WriteCOHmHelper {

    private static final WriteCOHmHelper INSTANCE = new WriteCOHmHelper();

    public static WriteCOHmHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether the element's base object is a relationship object of Hub Management whose
     *         relationships are records of their own, not a plain foreign key
     */
    public boolean isHmRelation(MrmRepository repository, Simple simple) {
        HmRelationshipObject relationshipObject = repository
                .findHmRelationshipObjectByTableName(simple.getHubObject().getUid().getName());
        return relationshipObject != null && !relationshipObject.isFKRelationship();
    }

    /**
     * @return an update of the relationship record of the node, with the record's fields; the
     *         period, when given, bounds the version written
     */
    public QuanotroRequest createUpdateRequest(MrmRepository repository, Simple simple, DataObject dataObject,
            String systemName, Record record, boolean newBo, ChangeSummary changeSummary, StepContext stepContext,
            EffectivePeriod effectivePeriod) {
        UpdateRelationshipRequest request = new UpdateRelationshipRequest();
        request.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
        RecordKey recordKey = WriteCOHelper.getRecordKey(simple, dataObject, systemName, changeSummary);
        if (newBo) {
            recordKey.setRowid(null);
        }
        request.setRecordKey(recordKey);
        record.setQuanotroObjectUid(request.getQuanotroObjectUid());
        request.setRecord(record);
        if (effectivePeriod != null && simple.getHubObject().isVersionEnabled()) {
            request.setPeriodStartDate(effectivePeriod.getStartDate());
            request.setPeriodEndDate(effectivePeriod.getEndDate());
        }
        return request;
    }

    /**
     * @return a delete of the relationship record of the node, by its key as it was before the
     *         change summary logged its delete
     */
    public DeleteRelationshipRequest createDeleteRequest(MrmRepository repository, DataObject dataObject,
            Simple simple, String systemName, StepContext stepContext, ChangeSummary changeSummary) {
        DeleteRelationshipRequest request = new DeleteRelationshipRequest();
        request.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
        request.setRecordKey(WriteCOHelper.getRecordKey(simple, dataObject, systemName, changeSummary));
        return request;
    }
}
