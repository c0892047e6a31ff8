/*
 * Builds and runs a delete for one queued write item, choosing between a hierarchy relationship
 * delete and a plain record delete. The request is assembled once in the constructor, which also
 * records the rowids it targets. doBeforeChange then hands those rowids to the security filter
 * collector, and applyChanges executes the stored request, so the filter sees the rowids before
 * anything is deleted. When a period delete or a task context applies, XrefAsForSmosCreator
 * supplies a replacement key. It also decides whether the whole base object is removed or the
 * record is deleted as SMOS.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterDataCollector;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.XrefAsForSmosCreator;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordKeyProvider;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.hm.DeleteRelationshipRequest;
import com.quanotro.sif.message.mrm.DeleteRequest;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.Validate;

public class DeleteUoW extends WriteCoUnitOfWork {
    /**
     * Shared helper that tells whether the item's type is a relationship and builds relationship
     * delete requests.
     */
    private WriteCOHmHelper hmHelper = WriteCOHmHelper.getInstance();
    private QuanotroRequest request;
    /**
     * Rowids of the records targeted by the request as first built, before any SMOS key
     * replacement; a set, so a rowid repeated across keys is passed on once.
     */
    private HashSet<String> rowidsToDelete = new HashSet<String>();
    private static final QuanotroRequest VOID = new QuanotroRequest();

    public DeleteUoW(StepContext stepContext, WriteCOParams writeCOParams, WriteCoExecutionQueueItem queueItem,
            MrmRepository mrmRepository, ChangeSummary rootChangeSummary) throws StepException {
        super(stepContext, writeCOParams, queueItem, mrmRepository, rootChangeSummary);
        // Field initializers have already run at this point, so rowidsToDelete is filled here and
        // ready when doBeforeChange is called later.
        this.request = getRequestToExecute();
    }

    private QuanotroRequest getRequestToExecute() throws StepException {
        DataObject changedDataObject = this.queueItem.getDataObject();
        Simple simple = this.queueItem.getSimple();
        EffectivePeriod effectivePeriod = this.writeCOParams.getEffectivePeriod();
        Date periodReferenceDate = this.writeCOParams.getPeriodReferenceDate();

        boolean deletePeriod = XrefAsForSmosCreator.isDeletePeriod(simple, effectivePeriod, periodReferenceDate);
        // hmRelation picks which request type is built, while deletePeriod together with the task
        // context flag picks whether the SMOS path runs.
        boolean hmRelation = this.hmHelper.isHmRelation(this.mrmRepository, simple);

        String systemName = this.writeCOParams.getSystemName();
        RecordKeyProvider keyProvider = null;
        // Either flag is enough; for example a delete that is not a period delete but runs inside
        // a task context still takes the SMOS path.
        boolean shouldAddSmosXref = (deletePeriod || this.writeCOParams.isTaskContext());
        boolean shouldDeleteBo = false;
        if (shouldAddSmosXref) {
            XrefAsForSmosCreator.SmosCreatorResponse smosCreatorResponse =
                    new XrefAsForSmosCreator(stepContext, changedDataObject, simple, writeCOParams, rootChangeSummary)
                            .process();
            // The creator's response overrides the effective period, supplies the key to use and
            // decides between deleting the base object (true) and deleting as SMOS (false).
            effectivePeriod = smosCreatorResponse.getEffectivePeriod();
            keyProvider = smosCreatorResponse.getKeyProvider();
            shouldDeleteBo = smosCreatorResponse.isDeleteBo();
        } else {
            // the effective period is only used for SMOS deletes
            effectivePeriod = null;
        }

        if (hmRelation) {
            DeleteRelationshipRequest deleteRequest =
                    this.hmHelper.createDeleteRequest(this.mrmRepository, changedDataObject, simple, systemName,
                            this.stepContext, this.rootChangeSummary);
            RecordKey recordKey = deleteRequest.getRecordKey();
            // The relationship request carries a single key, and its rowid is recorded before that
            // key may be replaced below.
            this.rowidsToDelete.add(recordKey.getRowid());

            if (shouldAddSmosXref) {
                // The two outcomes exclude each other: deleteBo true sends a plain delete, false
                // sends a SMOS delete.
                deleteRequest.setDeleteAsSMOS(!shouldDeleteBo);
                deleteRequest.setRecordKey(postProcessKey(effectivePeriod, deletePeriod, keyProvider));
                if (shouldDeleteBo) {
                    // postProcessKey clears the rowid, so it is restored from the creator's key
                    // only when the whole base object is deleted.
                    deleteRequest.getRecordKey().setRowid(keyProvider.getRecordKey().getRowid());
                }
            }

            return deleteRequest;
        } else {
            DeleteRequest deleteRequest =
                    WriteCOHelper.createDeleteRequest(this.rootChangeSummary, changedDataObject, simple, systemName,
                            effectivePeriod);
            // Every rowid in the generated keys is recorded, so the security check covers each
            // record of a multi-key delete.
            List<RecordKey> recordKeys = deleteRequest.getRecordKeys();
            for (RecordKey recordKey : recordKeys) {
                this.rowidsToDelete.add(recordKey.getRowid());
            }

            if (shouldAddSmosXref) {
                deleteRequest.setDeleteBORecord(shouldDeleteBo);
                deleteRequest.setDeleteAsSMOS(!shouldDeleteBo);
                RecordKey recordKey = postProcessKey(effectivePeriod, deletePeriod, keyProvider);
                if (shouldDeleteBo) {
                    recordKey.setRowid(keyProvider.getRecordKey().getRowid());
                }
                // On the SMOS path all original keys are replaced by the single post-processed
                // key.
                deleteRequest.setRecordKeys(
                        Collections.singletonList(recordKey));
            }

            return deleteRequest;
        }
    }

    /**
     * Copies every field of the creator's record key into a new RecordKey, narrows the period for
     * a period delete and clears the rowid; Validate.notNull throws IllegalArgumentException for a
     * null provider.
     */
    private RecordKey postProcessKey(EffectivePeriod effectivePeriod, boolean deletePeriod,
            RecordKeyProvider keyProvider) {
        Validate.notNull(keyProvider);

        RecordKey recordKey = new RecordKey();
        recordKey.setRowid(keyProvider.getRecordKey().getRowid());
        recordKey.setSourceKey(keyProvider.getRecordKey().getSourceKey());
        recordKey.setRowidXref(keyProvider.getRecordKey().getRowidXref());
        recordKey.setSystemName(keyProvider.getRecordKey().getSystemName());
        recordKey.setGBIDs(keyProvider.getRecordKey().getGBIDs());
        recordKey.setPeriodStartDate(keyProvider.getRecordKey().getPeriodStartDate());
        recordKey.setPeriodEndDate(keyProvider.getRecordKey().getPeriodEndDate());

        // For a period delete the creator's effective period replaces the copied dates; otherwise
        // the dates from the creator's key stay.
        if (deletePeriod) {
            Validate.notNull(effectivePeriod);
            recordKey.setPeriodStartDate(effectivePeriod.getStartDate());
            recordKey.setPeriodEndDate(effectivePeriod.getEndDate());
        }
        // The rowid is cleared so the key is matched by its other fields; callers put it back only
        // when the base object is deleted.
        recordKey.setRowid(null);
        return recordKey;
    }

    @Override
    public boolean doBeforeChange(SecurityFilterDataCollector securityFilterDataCollector) {
        // Registers the rowids recorded before key replacement under this item's type, and always
        // returns true, so this unit never vetoes the change itself.
        securityFilterDataCollector.add(queueItem.getSimple(), rowidsToDelete);
        return true;
    }

    @Override
    public void applyChanges() throws StepException {
        // Runs the request built in the constructor; it is not rebuilt, so changes to the queue
        // item after construction are not reflected.
        this.executeRequest(this.queueItem, this.request);
    }

}
