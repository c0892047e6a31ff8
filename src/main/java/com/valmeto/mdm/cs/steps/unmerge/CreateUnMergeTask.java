/*
 * Builds and starts an unmerge workflow task for a business entity. createForUnMergeBEEvent
 * resolves the root and unmerged objects through UnMergeCoHelper and turns them into two task
 * records: the root as a plain record and the unmerged one as an XREF record. It passes them to
 * createTask, which finds an "UnMergeBE" trigger for the given roles and entity and builds task
 * data from that trigger's template. createTask then stamps and assigns the task, hands it to the
 * BPM adapter, and removes the temporary attachments only after creation succeeds.
 */
package com.valmeto.mdm.cs.steps.unmerge;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.be.BEApplicationContext;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.be.BETaskRecord;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.AbstractTaskService;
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
import java.util.List;
import java.util.Optional;

public class CreateUnMergeTask extends AbstractTaskService {

    /**
     * Interaction ID used when the caller supplies none.
     */
    private static final String UNMERGE_TASK_INTERACTION_ID = "1999999";
    public static final String PROCESS_ID = "processId";
    public static final String SYSTEM_ROLE = "SYSTEM";
    /**
     * Context for every call: it supplies the repository, ORS ID and username, and it is passed to
     * the task config, task factory and BPM helpers.
     */
    private final StepContext stepContext;

    public CreateUnMergeTask(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * Returns the ID produced by the BPM adapter for the created process. The root record is added
     * first and the unmerged one second, and events are handed unchanged to the task data factory.
     */
    public String createForUnMergeBEEvent(BusinessEntityKey rootBe, BusinessEntityKey unmergeBe, String interactionID, String comment, List<String> attachments, List<String> roleNames, DataObject[] events) throws StepException {
        Simple root = UnMergeCoHelper.getSimple(rootBe, stepContext.getRepository());
        Simple child = UnMergeCoHelper.getSimple(unmergeBe, stepContext.getRepository());
        List<BETaskRecord> beTaskRecords = new ArrayList<>();
        beTaskRecords.add(createBETaskData(rootBe.getKey(), root));
        // unmergeBe serves as the entity key and, through getKey(), as the cross-reference key, so
        // the row ID and the XREF details come from the same entity.
        beTaskRecords.add(createBETaskData(unmergeBe, unmergeBe.getKey(), child));
        // The task carries the request's interaction ID, else UNMERGE_TASK_INTERACTION_ID. A null
        // application context is handed on to newApplicationContext.
        return createTask(rootBe.getName(), null, roleNames, interactionID != null ? interactionID : UNMERGE_TASK_INTERACTION_ID,
                comment, attachments, beTaskRecords, events);
    }

    private String createTask(String beName, ApplicationContext applicationContext, Iterable<String> roleNames,
                              String interactionID, String comment, List<String> attachments, List<BETaskRecord> beTaskRecords,
                              DataObject[] events) throws StepException {
        // Find the TaskConfig from the POJO data.
        TaskConfig taskConfig = getTaskConfig(stepContext);
        // The trigger is looked up for the "UnMergeBE" event, filtered by the caller's roles and
        // the root entity name; an empty result means no configured trigger fits.
        Optional<TaskTrigger> taskTriggerOption = taskConfig.getAvailableTrigger("UnMergeBE", roleNames, beName);

        if (!taskTriggerOption.isPresent()) {
            //Task Creation not possible since No Candidate Task Triggers found
            throw new StepException("SIP-50136");
        }
        TaskTrigger taskTrigger = taskTriggerOption.get();
        StartWorkflow startWorkflow = taskTrigger.getStartWorkflow();
        String taskTemplateName = startWorkflow.getTaskTemplate();
        String processName = startWorkflow.getProcess();
        // Retrieve the TaskTemplate PoJo
        TaskTemplate taskTemplate = taskConfig.findTaskTemplate(taskTemplateName);
        TaskDataFactory factory = new TaskDataFactory();
        // Create Task Data from a TaskDefinition
        BETaskData taskData = factory.createTaskData(stepContext, taskTemplate, beTaskRecords, events);
        // stamp the ORS, business entity, records and interaction ID in the task data instance.
        taskData.setOrsId(stepContext.getOrsId());
        taskData.setBusinessEntity(beName);
        for (BETaskRecord record : beTaskRecords) {
            taskData.addTaskRecord(record);
        }
        taskData.setInteractionId(interactionID);
        taskData.setProcessId(processName);
        taskData.setComments(factory.getString(stepContext, comment));
        // Attachments are read from temporary storage here but deleted only after the BPM create
        // call returns, so a failed creation leaves them in place.
        taskData.setAttachments(getAttachmentsFromTempStorage(stepContext, attachments));

        taskData.setCreator(stepContext.getUsername());

        // Collect the assignable roles
        // The first task type is retrieved from the start workflow
        String firstTaskType = startWorkflow.getFirstTaskType();
        Collection<String> roles = taskConfig.getAssignableRoles(stepContext, firstTaskType, beName);
        if (null == roles) {
            // if no assignable roles were found then set to empty list
            taskData.setGroups(new ArrayList<>());
        } else {
            // The roles are copied so that the task data gets an ArrayList, whatever Collection
            // type getAssignableRoles returns.
            taskData.setGroups(new ArrayList<>(roles));
        }

        try {
            // Prepare the Application context
            BEApplicationContext beAppContext = newApplicationContext(stepContext, applicationContext);
            beAppContext.setInteractionId(interactionID);
            beAppContext.setApplicationName(getApplicationName(stepContext.getOrsId(), beName));

            // The check runs after every field of the task data is set and before the adapter
            // call.
            verifyTaskCreateFromTrigger(stepContext, taskData, startWorkflow);

            String processDefinitionId = bpmAdapter(stepContext).create(beAppContext, taskData);

            deleteAttachmentsFromTempStorage(stepContext, attachments);

            return processDefinitionId;
        } catch (BPMAdapterException | ReposException e) {
            // Adapter and repository failures are rethrown as StepException, keeping the cause and
            // its localized message.
            throw new StepException(e, e.getLocalizedMessage());
        }
    }

    /**
     * Record for the root: the row ID comes from the key and the name is the object's full name.
     */
    private static BETaskRecord createBETaskData(Key key, Simple co) throws StepException {
        return new BETaskRecord(key.getRowid(), co.getFullName());
    }

    /**
     * Record for the unmerged side: the row ID comes from the entity key, the name gets a ".XREF"
     * suffix (for example "C_PARTY" becomes "C_PARTY.XREF"), and the source key, system name and
     * XREF row ID come from xrefKey.
     */
    private static BETaskRecord createBETaskData(BusinessEntityKey beKey, Key xrefKey, Simple xrefCo) throws StepException {
        BETaskRecord record = new BETaskRecord(beKey.getKey().getRowid(), xrefCo.getFullName() + ".XREF");
        record.setSourceKey(xrefKey.getSourceKey());
        record.setSystemName(xrefKey.getSystemName());
        record.setXrefRowId(xrefKey.getRowidXref());
        return record;
    }

}
