/*
 * Starts a business-entity workflow task for matched or merged records. Both public methods turn
 * the target and source keys into BETaskRecords and pass them, with an event name and roles, to
 * invoke. invoke finds the configured trigger for that event, builds the task data from the
 * trigger's template, and starts the process through the BPM adapter, returning the process id.
 * Attachments come from temporary storage and are deleted there only after the process has been
 * created.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.be.BEApplicationContext;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.be.BETaskRecord;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.sdo.task.base.ApplicationContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.StartWorkflow;
import com.quanotro.mrm.repository.beans.schema.TaskConfig;
import com.quanotro.mrm.repository.beans.schema.TaskTemplate;
import com.quanotro.mrm.repository.beans.schema.TaskTrigger;
import com.quanotro.mrm.workflow.TaskDataFactory;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class CreateMergeTask extends AbstractTaskService {

    public static final String SYSTEM_ROLE = "SYSTEM";

    /* Merge event creating section */
    public String createForMatchedBEEvent(ApplicationContext applicationContext, StepContext stepContext, String interactionID, BusinessEntityKey target,
                                          List<BusinessEntityKey> sources) throws StepException {

        // Matched events are always raised under the single SYSTEM role, with an empty comment and
        // no attachments.
        List<String> roleNames = Collections.singletonList(SYSTEM_ROLE);

        BETaskRecord targetRecord = createBETaskData(target);
        List<BETaskRecord> sourceRecords = new ArrayList<>();

        for (BusinessEntityKey source : sources) {
            sourceRecords.add(createBETaskData(source));
        }
        //no comment and attachments for Matched BE Event
        return invoke(applicationContext, stepContext, "MatchedBE", roleNames, interactionID,
            targetRecord, sourceRecords, "", Collections.<String>emptyList());
    }

    /**
     * Source keys carry no entity name of their own, so each is tagged with the target's; this
     * path passes no application context to invoke.
     */
    public String createForMergeBEEvent(StepContext stepContext, BusinessEntityKey target, List<Key> sources, String interactionID,
                                        Iterable<String> roleNames, String comment, List<String> attachments) throws StepException {

        BETaskRecord targetRecord = createBETaskData(target);
        String beName = target.getName();

        List<BETaskRecord> sourceRecords = new ArrayList<>();
        for (Key key : sources) {
            sourceRecords.add(createBETaskData(key, beName));
        }

        return invoke(null, stepContext, "MergeBE", roleNames, interactionID,
            targetRecord, sourceRecords, comment, attachments);
    }

    private String invoke(ApplicationContext applicationContext, StepContext stepContext, String event, Iterable<String> roleNames, String interactionID,
                          BETaskRecord targetRecord, List<BETaskRecord> sourceRecords, String comment, List<String> attachments) throws StepException {

        String beName = targetRecord.getBusinessEntityNode();

        TaskConfig taskConfig = getTaskConfig(stepContext);
        // The trigger is chosen by event, roles and the target's entity; without one the call
        // fails with StepException SIP-50136 before any task data is built.
        Optional<TaskTrigger> triggers = taskConfig.getAvailableTrigger(event, roleNames, beName);
        if (!triggers.isPresent()) {
            throw new StepException("SIP-50136");
        }

        TaskTrigger taskTrigger = triggers.get();
        StartWorkflow startWorkflow = taskTrigger.getStartWorkflow();

        String taskTemplateName = startWorkflow.getTaskTemplate();
        String processName = startWorkflow.getProcess();

        TaskTemplate taskTemplate = taskConfig.findTaskTemplate(taskTemplateName);

        // Target first, then sources in the given order; this list feeds the factory and the
        // comment text, and the same order is used when the records are added to the task below.
        List<BETaskRecord> beTaskRecords = new ArrayList<>();
        beTaskRecords.add(targetRecord);
        for (BETaskRecord sourceRecord : sourceRecords) {
            beTaskRecords.add(sourceRecord);
        }

        TaskDataFactory taskDataFactory = new TaskDataFactory();
        BETaskData beTaskData = taskDataFactory.createTaskData(stepContext, taskTemplate, beTaskRecords);

        beTaskData.setOrsId(stepContext.getOrsId());
        beTaskData.setBusinessEntity(beName);

        beTaskData.addTaskRecord(targetRecord);
        for (BETaskRecord sourceRecord : sourceRecords) {
            beTaskData.addTaskRecord(sourceRecord);
        }

        beTaskData.setInteractionId(interactionID);
        beTaskData.setProcessId(processName);

        beTaskData.setComments(taskDataFactory.getString(stepContext, beTaskRecords, comment, new DataObject[beTaskRecords.size()]));
        beTaskData.setAttachments(getAttachmentsFromTempStorage(stepContext, attachments));
        beTaskData.setCreator(stepContext.getUsername());

        String taskType = startWorkflow.getFirstTaskType();
        Collection<String> roles = taskConfig.getAssignableRoles(stepContext, taskType, beName);
        // A null role collection becomes an empty group list, so groups are never null.
        if (roles == null) {
            beTaskData.setGroups(new ArrayList<String>());
        } else {
            beTaskData.setGroups(new ArrayList<>(roles));
        }

        // Verification runs before create, so a rejected task starts no process. Adapter and
        // repository failures are rethrown as StepException with their message, and the temporary
        // attachments then stay in place.
        try {
            BEApplicationContext beAppContext = newApplicationContext(stepContext, applicationContext);
            beAppContext.setInteractionId(interactionID);
            beAppContext.setApplicationName(getApplicationName(stepContext.getOrsId(), beName));

            verifyTaskCreateFromTrigger(stepContext, beTaskData, startWorkflow);
            String processId = bpmAdapter(stepContext).create(beAppContext, beTaskData);
            deleteAttachmentsFromTempStorage(stepContext, attachments);
            return processId;
        } catch (BPMAdapterException | ReposException e) {
            throw new StepException(e, e.getLocalizedMessage());
        }
    }

    private BETaskRecord createBETaskData(BusinessEntityKey beKey) {
        return createBETaskData(beKey.getKey(), beKey.getName());
    }

    /**
     * A key without rowid is identified by source key and system name; when a rowid is present the
     * source key is not used.
     */
    private BETaskRecord createBETaskData(Key key, String beName) {
        if (key.getRowid() == null) {
            return new BETaskRecord(key.getSourceKey(), key.getSystemName(), beName);
        } else {
            return new BETaskRecord(key.getRowid(), beName);
        }
    }
}
