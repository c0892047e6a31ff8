/*
 * Writes a cross-reference record for a changed data object through SIF. process builds the record
 * key, reads the current record with a GetRequest at the period reference date, strips system
 * columns except the hub state indicator, and works out the effective period. In task context,
 * when the record read is already pending, nothing is written: the GetResponse serves as key
 * provider and deleteBo is set. Otherwise an HM relation goes through an UpdateRelationshipRequest
 * and anything else through a PutRequest. The outcome is returned as a SmosCreatorResponse.
 */
package com.valmeto.mdm.cs.util;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.Relationship;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.cs.steps.TimelineRequest;
import com.valmeto.mdm.cs.steps.WriteCOHelper;
import com.valmeto.mdm.cs.steps.WriteCOHmHelper;
import com.valmeto.mdm.cs.steps.WriteCOParams;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.versioning.TimelineAction;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordKeyProvider;
import com.quanotro.sif.message.hm.UpdateRelationshipRequest;
import com.quanotro.sif.message.mrm.GetRequest;
import com.quanotro.sif.message.mrm.GetResponse;
import com.quanotro.sif.message.mrm.PutRequest;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class XrefAsForSmosCreator {
    private final StepContext stepContext;
    private final WriteCOParams writeCOParams;
    private final ChangeSummary rootChangeSummary;
    private DataObject changedDataObject;
    private Simple simple;

    /**
     * Shared helper used both to detect HM relations and to build their update requests.
     */
    private WriteCOHmHelper hmHelper = WriteCOHmHelper.getInstance();

    public XrefAsForSmosCreator(StepContext stepContext, DataObject changedDataObject, Simple simple, WriteCOParams writeCOParams, ChangeSummary rootChangeSummary) {
        this.changedDataObject = changedDataObject;
        this.simple = simple;
        this.writeCOParams = writeCOParams;
        this.stepContext = stepContext;
        this.rootChangeSummary = rootChangeSummary;
    }

    public SmosCreatorResponse process() throws StepException {
        RecordKey recordKey = WriteCOHelper.getRecordKey(simple, changedDataObject, writeCOParams.getSystemName(), rootChangeSummary);
        GetResponse getResponse = get(recordKey);
        Record record = prepareRecord(getResponse);
        EffectivePeriod effectivePeriod = prepareEffectivePeriod(writeCOParams.getEffectivePeriod(), getResponse.getAggregatePeriodStartDate(), getResponse.getAggregatePeriodEndDate());
        // Reads HUB_STATE_IND, which prepareRecord keeps for this check; the value only matters in
        // task context.
        boolean shouldDeleteBo = writeCOParams.isTaskContext() && HubStateIndicator.PENDING.getBigIntegerValue().equals(record.getField("HUB_STATE_IND").getBigIntegerValue());
        RecordKeyProvider keyProvider = (shouldDeleteBo
            ? getResponse
            : hmHelper.isHmRelation(stepContext.getMrmRepository(), simple) ? addHmXref(recordKey, record, effectivePeriod) : addXref(recordKey, record, effectivePeriod));
        return new SmosCreatorResponse(keyProvider, effectivePeriod, record, shouldDeleteBo);
    }

    private GetResponse get(RecordKey recordKey) throws StepException {
        GetRequest getRequest = new GetRequest();
        getRequest.setRecordKey(recordKey);
        getRequest.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
        // The read uses the period reference date, so the record reflects that point in time.
        getRequest.setEffectiveDate(writeCOParams.getPeriodReferenceDate());

        return (GetResponse) stepContext.getSif().call(getRequest);
    }

    private Record prepareRecord(GetResponse getResponse){
        // Only the first record of the response is used.
        Record record = getResponse.getRecords().get(0);

        Iterator<Field> iterator = record.getFields().iterator();
        Map<String, String> boSystemFields = CoSdoTypeHelper.getBoSystemFields();
        Collection<String> systemColumns = boSystemFields.values();
        while (iterator.hasNext()) {

            Field sifField = iterator.next();
            // System column names come from the values of CoSdoTypeHelper.getBoSystemFields;
            // removal goes through the iterator so the record's field list can change while
            // looping.
            if (systemColumns.contains(sifField.getName())) {
                // system columns are dropped, except the hub state indicator
                if (!sifField.getName().equalsIgnoreCase("HUB_STATE_IND")) {

                    iterator.remove();
                }
            }
        }
        return record;
    }

    private EffectivePeriod prepareEffectivePeriod(EffectivePeriod effectivePeriod, Date startDate, Date endDate) {
        if (effectivePeriod != null) {//it was set before
            return effectivePeriod;
        } else {
            // With no period given, one is made only when isDeletePeriod holds, spanning the
            // aggregate start and end dates of the record read; otherwise null is returned.
            if (!isDeletePeriod(simple, effectivePeriod, writeCOParams.getPeriodReferenceDate())){
                return null;
            } else {
                EffectivePeriod response = (EffectivePeriod) stepContext.getRepository().getHelperContext().getDataFactory().create(EffectivePeriod.class);
                response.setStartDate(startDate);
                response.setEndDate(endDate);
                return response;
            }
        }
    }

    private RecordKeyProvider addHmXref(RecordKey recordKey, Record record, EffectivePeriod effectivePeriod) throws StepException {
        UpdateRelationshipRequest updateRequest = (UpdateRelationshipRequest) hmHelper.createUpdateRequest(stepContext.getMrmRepository(), simple, changedDataObject, writeCOParams.getSystemName(), record, false, rootChangeSummary, stepContext, effectivePeriod);
        // The request built by the helper has its record replaced by this new one below, so it
        // carries only what is set here.
        Record recordUpdate = new Record();
        updateRequest.setRecordKey(recordKey);

        if (writeCOParams.isTaskContext()) {
            // In task context a source key from System.nanoTime and the interaction id are set,
            // and the update carries HUB_STATE_IND as PENDING.
            updateRequest.getRecordKey().setSourceKey(Long.toString(System.nanoTime()));
            updateRequest.setInteractionId(writeCOParams.getInteractionId());
            recordUpdate.setField(new Field("HUB_STATE_IND", Integer.valueOf(HubStateIndicator.PENDING.getValue())));
        }
        updateRequest.setRecord(recordUpdate);

        return (RecordKeyProvider) stepContext.getSif().call(updateRequest);

    }


    private RecordKeyProvider addXref(RecordKey recordKey, Record record, EffectivePeriod effectivePeriod) throws StepException {

        // The put asks for a new period to be created on the timeline at the reference date.
        PutRequest putRequest = WriteCOHelper.createPutRequest(recordKey, record, simple, false, new TimelineRequest(writeCOParams.getPeriodReferenceDate(), effectivePeriod, TimelineAction.CREATE_PERIOD));
        if (writeCOParams.isTaskContext()) {
            // In task context the request asks for a generated source key, carries the interaction
            // id and tags the record PENDING.
            putRequest.setGenerateSourceKey(true);
            putRequest.setInteractionId(writeCOParams.getInteractionId());
            putRequest.getRecord().setField(new Field("HUB_STATE_IND", Integer.valueOf(HubStateIndicator.PENDING.getValue())));
        }
        return (RecordKeyProvider) stepContext.getSif().call(putRequest);
    }


    /**
     * Immutable result of process: the key provider from the write or the read, the period used,
     * the stripped record, and whether the object should be deleted instead of written.
     */
    public static class SmosCreatorResponse{

        private final RecordKeyProvider keyProvider;
        private final EffectivePeriod effectivePeriod;
        private final Record record;
        private final boolean deleteBo;

        public boolean isDeleteBo() {
            return deleteBo;
        }

        public SmosCreatorResponse(RecordKeyProvider keyProvider, EffectivePeriod effectivePeriod, Record record, boolean deleteBo) {
            this.keyProvider = keyProvider;
            this.effectivePeriod = effectivePeriod;
            this.record = record;
            this.deleteBo = deleteBo;
        }

        public RecordKeyProvider getKeyProvider() {
            return keyProvider;
        }

        public EffectivePeriod getEffectivePeriod() {
            return effectivePeriod;
        }

        public Record getRecord() {
            return record;
        }
    }

    /**
     * True only for version-enabled hub objects that are relationships, when the period is not
     * infinite per StepHelper or a reference date is given.
     */
    public static boolean isDeletePeriod(Simple simple, EffectivePeriod effectivePeriod, Date periodReferenceDate) {
        return simple.getHubObject().isVersionEnabled()
                && simple instanceof Relationship
                && (
                !StepHelper.infinitePeriod(effectivePeriod)
                        ||
                        periodReferenceDate != null
        );
    }
}
