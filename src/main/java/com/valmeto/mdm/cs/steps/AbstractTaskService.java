package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.AttachmentRelevancyElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.CommentRelevancyElement;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.OrsTableBPMAdapter;
import com.valmeto.mdm.bpm2.be.BEApplicationContext;
import com.valmeto.mdm.bpm2.be.BEAttachment;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.be.BETaskRecord;
import com.valmeto.mdm.bpm2.enumeration.ParameterEnum;
import com.valmeto.mdm.bpm2.interfaces.IBPMAdapter;
import com.valmeto.mdm.bpm2.interfaces.data.IApplicationContext;
import com.valmeto.mdm.bpm2.interfaces.data.IAttachment;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskData;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskFilter;
import com.valmeto.mdm.cs.securityfilter.DataAccessDeniedException;
import com.valmeto.mdm.cs.securityfilter.validator.task.SecurityFilterTaskValidator;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.task.base.ApplicationContext;
import com.valmeto.mdm.sdo.task.base.TaskData;
import com.valmeto.mdm.sdo.task.base.TaskFilter;
import com.valmeto.mdm.sdo.task.base.TaskRecord;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.ITaskSettings;
import com.quanotro.mrm.repository.beans.schema.StartWorkflow;
import com.quanotro.mrm.repository.beans.schema.TaskActionConfig;
import com.quanotro.mrm.repository.beans.schema.TaskConfig;
import com.quanotro.mrm.repository.beans.schema.TaskType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * What the task steps share: the BPM adapter and application context of a step context, the
 * conversion of task SDOs to adapter data, the checks of a task against the task configuration
 * and the data security filter, and the task's attachments.
 */
public abstract class AbstractTaskService {

    /** A task names a task type the task configuration does not hold. */
    public static final String UNKNOWN_TASK_TYPE = "SIP-50137";

    /** The task settings make a comment mandatory and the task has none. */
    public static final String COMMENT_REQUIRED = "SIP-50138";

    /** The task settings make an attachment mandatory and the task has none. */
    public static final String ATTACHMENT_REQUIRED = "SIP-50139";

    /**
     * @return the adapter of the workflow stand-in on the ORS of the context
     */
    protected IBPMAdapter bpmAdapter(StepContext stepContext) throws ReposException {
        return new OrsTableBPMAdapter(stepContext.getConnectionData(), stepContext.getMrmRepository().getTaskConfig());
    }

    protected BEApplicationContext newApplicationContext(StepContext stepContext) throws ReposException {
        return newApplicationContext(stepContext, null);
    }

    /**
     * @param applicationContext the application and interaction of the request; may be null
     * @return the context of the ORS and user of the step, with the user's roles
     */
    protected BEApplicationContext newApplicationContext(StepContext stepContext, ApplicationContext applicationContext)
            throws ReposException {
        BEApplicationContext context = new BEApplicationContext();
        context.setOrsId(stepContext.getOrsId());
        context.setUserName(stepContext.getUsername());
        context.setRoles(new ArrayList<>(stepContext.getRoleNames()));
        if (applicationContext != null) {
            context.setApplicationName(applicationContext.getApplicationName());
            context.setInteractionId(applicationContext.getInteractionId());
        }
        return context;
    }

    /**
     * @return the name of the application of the tasks of a business entity of an ORS
     */
    protected String getApplicationName(String orsId, String beName) {
        return orsId + "." + beName;
    }

    protected TaskConfig getTaskConfig(StepContext stepContext) throws StepException {
        return stepContext.getMrmRepository().getTaskConfig();
    }

    /**
     * @return the task of the request as adapter data, without its attachments
     */
    protected ITaskData getAsITaskData(StepContext stepContext, TaskData taskData) throws StepException {
        BETaskData task = new BETaskData();
        task.setTaskId(taskData.getTaskId());
        task.setTaskType(taskData.getTaskType());
        task.setTitle(taskData.getTitle());
        task.setComments(taskData.getComments());
        task.setStatus(taskData.getStatus());
        task.setPriority(taskData.getPriority());
        task.setDueDate(taskData.getDueDate());
        task.setOwner(taskData.getOwner());
        task.setCreator(taskData.getCreator());
        task.setCreateDate(taskData.getCreateDate());
        task.setUpdatedBy(taskData.getUpdatedBy());
        task.setLastUpdateDate(taskData.getLastUpdateDate());
        task.setBusinessEntity(taskData.getBusinessEntity());
        task.setOrsId(taskData.getOrsId());
        task.setProcessId(taskData.getProcessId());
        task.setInteractionId(taskData.getInteractionId());
        task.setGroups(new ArrayList<>(taskData.getGroups()));
        for (TaskRecord record : taskData.getTaskRecord()) {
            BETaskRecord taskRecord = record.getRowid() != null
                    ? new BETaskRecord(record.getRowid(), record.getBusinessEntity())
                    : new BETaskRecord(record.getSourceKey(), record.getSystemName(), record.getBusinessEntity());
            taskRecord.setXrefRowId(record.getRowidXref());
            task.addTaskRecord(taskRecord);
        }
        return task;
    }

    protected List<IAttachment> getAttachmentsFromTempStorage(StepContext stepContext, TaskData taskData)
            throws StepException {
        return getAttachmentsFromTempStorage(stepContext, taskData.getAttachment());
    }

    /**
     * @param fileIds the ids of the uploaded files; may be null
     * @return an attachment for each file
     */
    protected List<IAttachment> getAttachmentsFromTempStorage(StepContext stepContext, List<String> fileIds)
            throws StepException {
        List<IAttachment> attachments = new ArrayList<>();
        if (fileIds != null) {
            for (String fileId : fileIds) {
                if (StringUtils.isNotBlank(fileId)) {
                    attachments.add(new BEAttachment(fileId.trim(), null));
                }
            }
        }
        return attachments;
    }

    protected void deleteAttachmentsFromTempStorage(StepContext stepContext, TaskData taskData) throws StepException {
        deleteAttachmentsFromTempStorage(stepContext, taskData.getAttachment());
    }

    /**
     * The build holds no temporary file storage yet, so the files of the ids stay where they are.
     */
    protected void deleteAttachmentsFromTempStorage(StepContext stepContext, List<String> fileIds) throws StepException {
    }

    /**
     * A task made through the API must name a task type of the configuration and meet its
     * settings.
     */
    protected void verifyTaskCreateFromApi(StepContext stepContext, BETaskData taskData) throws StepException {
        verifySettings(findTaskType(stepContext, taskData.getTaskType()), taskData);
    }

    /**
     * A task a trigger starts is of the first task type of the trigger's workflow and must meet
     * the workflow's settings.
     */
    protected void verifyTaskCreateFromTrigger(StepContext stepContext, BETaskData taskData, StartWorkflow startWorkflow)
            throws StepException {
        taskData.setTaskType(startWorkflow.getFirstTaskType());
        verifySettings(startWorkflow, taskData);
    }

    /**
     * An updated task that names a task type must name one of the configuration.
     */
    protected void verifyTaskUpdate(StepContext stepContext, BETaskData taskData) throws StepException {
        if (taskData.getTaskType() != null) {
            verifySettings(findTaskType(stepContext, taskData.getTaskType()), taskData);
        }
    }

    /**
     * The settings of the action config of the task type that best fits the user's roles, the
     * business entity and the action apply to the task.
     */
    protected void verifyTaskExecuteAction(StepContext stepContext, BETaskData taskData, String taskAction)
            throws StepException {
        if (taskData.getTaskType() == null) {
            return;
        }
        TaskType taskType = findTaskType(stepContext, taskData.getTaskType());
        com.google.common.base.Optional<TaskActionConfig> config = taskType.findActionConfig(stepContext.getRoleNames(),
                taskData.getBusinessEntity(), taskAction);
        if (config.isPresent()) {
            verifySettings(config.get(), taskData);
        }
    }

    /**
     * The task's groups become the roles of the ORS its task type may be assigned to, when the
     * configuration holds the type.
     */
    protected void updateRoles(StepContext stepContext, String taskAction, BETaskData taskData) throws StepException {
        if (taskData.getTaskType() == null) {
            return;
        }
        Collection<String> roles = getTaskConfig(stepContext).getAssignableRoles(stepContext, taskData.getTaskType(),
                taskData.getBusinessEntity());
        if (roles != null) {
            taskData.setGroups(new ArrayList<>(roles));
        }
    }

    /**
     * Checks the records of the task (the stored task's when it exists) against the user's data
     * security filter. A user denied a task that the user owns gives the task up, so that another
     * user may take it.
     *
     * @throws StepException SIP-55101 when a record is outside the user's filter
     */
    protected void validateUsingSecurityFilterWithAutoDisclaim(StepContext stepContext,
            IApplicationContext applicationContext, BETaskData taskData)
            throws StepException, BPMAdapterException, ReposException {
        IBPMAdapter adapter = bpmAdapter(stepContext);
        BETaskData stored = taskData.getTaskId() == null ? null
                : (BETaskData) adapter.getById(applicationContext, taskData.getTaskId());
        BETaskData checked = stored != null && taskData.getTaskRecords().isEmpty() ? stored : taskData;
        try {
            new SecurityFilterTaskValidator(stepContext).validate(checked);
        } catch (DataAccessDeniedException e) {
            if (stored != null && stepContext.getUsername().equals(stored.getOwner())) {
                adapter.releaseTask(applicationContext, stored.getTaskId());
            }
            throw new StepException(e, e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * @return the task filters of the request's field values; none for no filter
     */
    protected List<ITaskFilter> convertTaskFilters(TaskFilter taskFilter, StepContext stepContext)
            throws ReposException, StepException {
        List<ITaskFilter> filters = new ArrayList<>();
        if (taskFilter == null) {
            return filters;
        }
        addFilter(filters, ParameterEnum.TASK_TYPE, taskFilter.getTaskType());
        addFilter(filters, ParameterEnum.TITLE, taskFilter.getTitle());
        addFilter(filters, ParameterEnum.STATUS, taskFilter.getStatus());
        addFilter(filters, ParameterEnum.OWNER, taskFilter.getOwner());
        addFilter(filters, ParameterEnum.PRIORITY, taskFilter.getPriority());
        addFilter(filters, ParameterEnum.CREATOR, taskFilter.getCreator());
        addFilter(filters, ParameterEnum.BUSINESS_ENTITY, taskFilter.getBusinessEntity());
        return filters;
    }

    private static void addFilter(List<ITaskFilter> filters, ParameterEnum parameter, String value) {
        if (StringUtils.isNotEmpty(value)) {
            filters.add(new com.valmeto.mdm.bpm2.data.TaskFilter(parameter, value));
        }
    }

    private TaskType findTaskType(StepContext stepContext, String name) throws StepException {
        TaskType taskType = getTaskConfig(stepContext).findTaskType(name);
        if (taskType == null) {
            throw new StepException(UNKNOWN_TASK_TYPE, new Object[] {name});
        }
        return taskType;
    }

    private static void verifySettings(ITaskSettings settings, BETaskData taskData) throws StepException {
        if (settings.getComment() == CommentRelevancyElement.MANDATORY && StringUtils.isBlank(taskData.getComments())) {
            throw new StepException(COMMENT_REQUIRED, new Object[] {taskData.getTaskId()});
        }
        if (settings.getAttachment() == AttachmentRelevancyElement.MANDATORY && taskData.getAttachments().isEmpty()) {
            throw new StepException(ATTACHMENT_REQUIRED, new Object[] {taskData.getTaskId()});
        }
    }
}
