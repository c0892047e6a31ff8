package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.system.ReposSystem;
import com.google.common.collect.Table;
import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.OrsTableBPMAdapter;
import com.valmeto.mdm.bpm2.be.BEApplicationContext;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.be.BETaskRecord;
import com.valmeto.mdm.bpm2.data.TaskFilter;
import com.valmeto.mdm.bpm2.enumeration.ParameterEnum;
import com.valmeto.mdm.bpm2.interfaces.IBPMAdapter;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskData;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskFilter;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.merge.MatchDataProvider;
import com.valmeto.mdm.cs.steps.merge.MergeCOParams;
import com.valmeto.mdm.cs.steps.merge.MergeCOResult;
import com.valmeto.mdm.cs.steps.merge.RequestToMerge;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.PutRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Changes the pending merge of an interaction: the open merge task (one a MergeBE trigger started,
 * as CreateMergeTask makes it) of the interaction whose first task record is the entity merged into.
 * Its task records become the entity's and those of the records the request merges into it (those
 * of the merge the request no longer names are taken out), and the overrides of the request are
 * put as pending rows of the interaction from the default (Admin) system, in one transaction with
 * the task's change. The answer is the entity as the merge would make it.
 */
public class UpdatePendingMerge extends AbstractTaskService {

    private final StepContext stepContext;

    public UpdatePendingMerge(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @throws StepException SIP-50132 when the interaction has no pending merge into the entity,
     *         and those of a merge preview for the records the request names
     */
    public MergeCOResult update(MergeCOParams params) throws StepException {
        BusinessEntityKey beKey = params.getBusinessEntityKey();
        String interactionId = params.getInteractionId();
        try {
            IBPMAdapter adapter = bpmAdapter(stepContext);
            BEApplicationContext context = newApplicationContext(stepContext);
            BETaskData task = findPendingMerge(adapter, context, beKey, interactionId);
            List<String> previous = new ArrayList<>();
            for (BETaskRecord record : task.getTaskRecords().subList(1, task.getTaskRecords().size())) {
                previous.add(record.getRowId());
            }
            RequestToMerge request = RequestToMerge.create(stepContext, beKey, params.getKeysAndOverrides(), previous);
            CompositeObjectBase object = new PreviewMergeCO(stepContext).preview(request, null, interactionId, false);

            BETaskRecord target = task.getTaskRecords().get(0);
            task.getTaskRecords().clear();
            task.addTaskRecord(target);
            String rowid = beKey.getKey().getRowid().trim();
            for (String source : request.getSources(beKey.getName(), rowid, true)) {
                task.addTaskRecord(new BETaskRecord(source, beKey.getName()));
            }
            // the overrides and the task's records change in one transaction: both, or neither
            WriteCO.inWriteTransaction(stepContext, transaction -> {
                try {
                    putOverrides(request.getOverridesTable(), interactionId);
                    new OrsTableBPMAdapter(transaction, stepContext.getMrmRepository().getTaskConfig()).update(context, task);
                } catch (ReposException | BPMAdapterException e) {
                    throw new StepException(e, e.getLocalizedMessage());
                }
            });
            return new MergeCOResult(object, interactionId);
        } catch (ReposException | BPMAdapterException e) {
            throw new StepException(e, e.getLocalizedMessage());
        }
    }

    private BETaskData findPendingMerge(IBPMAdapter adapter, BEApplicationContext context, BusinessEntityKey beKey,
            String interactionId) throws BPMAdapterException, StepException {
        String rowid = beKey.getKey() == null ? null : beKey.getKey().getRowid();
        Set<String> processes = MatchDataProvider.getMergeProcesses(stepContext);
        if (rowid != null && interactionId != null) {
            List<ITaskFilter> filters = Arrays.<ITaskFilter>asList(
                    new TaskFilter(ParameterEnum.STATUS, OrsTableBPMAdapter.STATUS_OPEN),
                    new TaskFilter(ParameterEnum.BUSINESS_ENTITY, beKey.getName()),
                    new TaskFilter(ParameterEnum.TASK_RECORD_ROWIDS, rowid.trim()));
            for (ITaskData found : adapter.listTasks(context, filters, Collections.emptyList(), 0, Integer.MAX_VALUE)) {
                BETaskData task = (BETaskData) found;
                if (interactionId.equals(task.getInteractionId()) && processes.contains(task.getProcessId())
                        && !task.getTaskRecords().isEmpty() && rowid.trim().equals(task.getTaskRecords().get(0).getRowId())) {
                    return task;
                }
            }
        }
        throw new StepException(OrsTableBPMAdapter.TASK_NOT_FOUND, new Object[]{interactionId});
    }

    /**
     * Puts the overrides of each record as a pending row of the interaction from the default system.
     */
    private void putOverrides(Table<String, String, Record> overrides, String interactionId) throws StepException,
            ReposException {
        String systemName = ReposSystem.getDefaultSystem(stepContext.getConnectionData()).getName();
        for (Table.Cell<String, String, Record> cell : overrides.cellSet()) {
            Record record = new Record();
            record.setQuanotroObjectUid(cell.getValue().getQuanotroObjectUid());
            for (Field field : cell.getValue().getFields()) {
                record.setField(new Field(field.getName(), field.getValue()));
            }
            record.setField(new Field("HUB_STATE_IND", HubStateIndicator.PENDING.getValue()));
            RecordKey key = new RecordKey();
            key.setRowid(cell.getColumnKey());
            key.setSystemName(systemName);
            PutRequest put = new PutRequest();
            put.setQuanotroObjectUid(record.getQuanotroObjectUid());
            put.setRecordKey(key);
            put.setRecord(record);
            put.setInteractionId(interactionId);
            stepContext.getSif().call(put);
        }
    }
}
