package com.valmeto.mdm.cs.steps.meta;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskTemplateElement;
import com.valmeto.mdm.sdo.co.meta.FieldOperations;
import com.valmeto.mdm.sdo.co.meta.NodeOperations;
import com.valmeto.mdm.sdo.co.meta.ObjectOperations;
import com.valmeto.mdm.sdo.co.meta.OperationMetadata;
import com.valmeto.mdm.sdo.co.meta.TaskMetadata;
import com.valmeto.mdm.sdo.co.meta.TriggerOperationMetadata;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.StartWorkflow;
import com.quanotro.mrm.repository.beans.schema.TaskTemplate;
import com.quanotro.mrm.repository.beans.schema.TaskType;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.workflow.TaskDataFactory;

import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for generating Operations*Metadata SDO.
 */
public final class OperationsUtil {
    /**
     * Static helpers only; no instances.
     */
    private OperationsUtil() {
    }

    /**
     * Creates OperationMetadata SDO object.
     *
     * @param sdoFactory sdo factory
     * @param isAllowed
     * @return operationMetadata SDO Java object
     */
    public static OperationMetadata createOperationMetadata(final SDOFactory sdoFactory, final boolean isAllowed) {
        // The returned SDO carries only the allowed flag; no task is attached.
        final OperationMetadata operationMetadata = sdoFactory.create(OperationMetadata.class);
        operationMetadata.setAllowed(isAllowed);
        return operationMetadata;
    }

    /**
     * Creates TriggerOperationMetadata SDO object.
     *
     * @param mrmRepository - helper object to find up TaskType and TaskTemplate objects
     * @param sdoFactory sdo factory
     * @param isAllowed
     * @param startWorkflow element to extract TaskType and TaskTemplate static references
     * @return triggerOperationMetadata SDO Java object
     */
    public static TriggerOperationMetadata createTriggerOperationMetadata(final MrmRepository mrmRepository,
            final SDOFactory sdoFactory,
            final boolean isAllowed,
            final StartWorkflow startWorkflow) {
        // A StepException from the COUtil lookups reaches callers as an unchecked
        // IllegalArgumentException whose message is just the parameter name.
        try {
            final TriggerOperationMetadata triggerOperationMetadata = sdoFactory
                    .create(TriggerOperationMetadata.class);
            triggerOperationMetadata.setAllowed(isAllowed);
            // The task is looked up only for an allowed operation with a workflow. Otherwise only
            // the flag is set and the task stays unset.
            if (isAllowed && startWorkflow != null) {
                final Optional<TaskType> taskType = COUtil.getOptionalTaskType(mrmRepository, startWorkflow);
                final Optional<TaskTemplate> taskTemplate = COUtil.getOptionalTaskTemplate(mrmRepository, startWorkflow);
                // Task metadata is only attached when a TaskType or TaskTemplate is found
                if (taskType.isPresent() || taskTemplate.isPresent()) {
                    // Either part may be absent; the helper skips whichever one is null.
                    final TaskMetadata taskMetadata = createTaskMetadata(sdoFactory, startWorkflow,
                            taskType.orElse(null),
                            taskTemplate.orElse(null));
                    triggerOperationMetadata.setTask(taskMetadata);
                }
            }
            return triggerOperationMetadata;
        } catch (final StepException e) {
            throw new IllegalArgumentException("startWorkflow"); //$NON-NLS-1$
        }
    }

    /**
     * Builds task metadata with an empty template SDO always attached. The TaskType supplies the
     * type name plus the workflow's comment and attachment settings. The TaskTemplate supplies
     * title, priority, due date and template comment.
     */
    private static TaskMetadata createTaskMetadata(final SDOFactory sdoFactory,
            final StartWorkflow startWorkflow,
            final TaskType taskType,
            final TaskTemplate taskTemplate) {
        final com.valmeto.mdm.sdo.co.meta.TaskTemplate taskTemplateSdo = sdoFactory
                .create(com.valmeto.mdm.sdo.co.meta.TaskTemplate.class);
        final TaskMetadata taskMetadata = sdoFactory.create(TaskMetadata.class);
        taskMetadata.setTemplate(taskTemplateSdo);

        if (taskType != null) {
            taskMetadata.getTemplate().setTaskType(taskType.getName());
            // only Attachment and Comment belong to TaskType
            if (startWorkflow != null) {
                // getComment() and getAttachment() must be non-null here, or name() throws
                // NullPointerException. Their names are stored, not the objects.
                taskMetadata.setComment(startWorkflow.getComment().name());
                taskMetadata.setAttachment(startWorkflow.getAttachment().name());
            }
        }

        if (taskTemplate != null) {
            final TaskTemplateElement taskTemplateElement = taskTemplate.getDataObject();
            taskMetadata.getTemplate().setTitle(taskTemplateElement.getTitle());
            // The priority is converted by TaskDataFactory and stored by name.
            taskMetadata.getTemplate().setPriority(TaskDataFactory.getPriority(taskTemplateElement.getPriority
                    ()).name());
            // The current time is passed in, so the same template can give a different due date on
            // each call.
            taskMetadata.getTemplate().setDueDate(TaskDataFactory.getDate(taskTemplateElement.getDueDate(), new
                    Date()));
            // A blank template comment leaves the template comment unset rather than storing
            // whitespace.
            if (StringUtils.isNotBlank(taskTemplateElement.getComment())) {
                taskMetadata.getTemplate().setComment(taskTemplateElement.getComment());
            }
        }

        return taskMetadata;
    }

    /**
     * Creates TaskMetadata SDO object.
     *
     * @param sdoFactory sdo factory
     * @return taskMetadata SDO Java object
     */
    public static TaskMetadata createTaskMetadata(final SDOFactory sdoFactory, final String comment, final String
            attachment) {
        final TaskMetadata taskMetadata = sdoFactory.create(TaskMetadata.class);
        // Blank values leave the field unset. This overload sets comment and attachment on the
        // task itself, not on a template.
        if (StringUtils.isNotBlank(comment)) {
            taskMetadata.setComment(comment);
        }
        if (StringUtils.isNotBlank(attachment)) {
            taskMetadata.setAttachment(attachment);
        }
        return taskMetadata;
    }

    /**
     * Creates ObjectOperations SDO object.
     *
     * @param sdoFactory sdo factory
     * @param read
     * @param search
     * @param create
     * @param update
     * @param merge
     * @param delete
     * @param unmerge
     * @return objectOperations SDO Java object
     */
    public static ObjectOperations createObjectOperations(final SDOFactory sdoFactory,
            final OperationMetadata read,
            final OperationMetadata search,
            final TriggerOperationMetadata create,
            final TriggerOperationMetadata update,
            final TriggerOperationMetadata merge,
            final OperationMetadata delete,
            final TriggerOperationMetadata unmerge) {
        // Each operation is stored as given, with no null check. Create, update, merge and unmerge
        // take the trigger variant so they can carry a task.
        final ObjectOperations objectOperations = sdoFactory.create(ObjectOperations.class);
        objectOperations.setRead(read);
        objectOperations.setSearch(search);
        objectOperations.setCreate(create);
        objectOperations.setUpdate(update);
        objectOperations.setMerge(merge);
        objectOperations.setDelete(delete);
        objectOperations.setUnmerge(unmerge);
        return objectOperations;
    }

    /**
     * Creates NodeOperations SDO object.
     *
     * @param sdoFactory sdo factory
     * @param read
     * @param create
     * @param update
     * @param merge
     * @param delete
     * @param unmerge
     * @return nodeOperations SDO object
     */
    public static NodeOperations createNodeOperations(final SDOFactory sdoFactory,
            final OperationMetadata read,
            final OperationMetadata create,
            final OperationMetadata update,
            final OperationMetadata merge,
            final OperationMetadata delete,
            final OperationMetadata unmerge) {
        // Unlike object operations, node operations have no search, and every operation is a plain
        // OperationMetadata that cannot carry a task.
        final NodeOperations nodeOperations = sdoFactory.create(NodeOperations.class);
        nodeOperations.setRead(read);
        nodeOperations.setCreate(create);
        nodeOperations.setUpdate(update);
        nodeOperations.setMerge(merge);
        nodeOperations.setDelete(delete);
        nodeOperations.setUnmerge(unmerge);
        return nodeOperations;
    }

    /**
     * Creates FieldOperations SDO object.
     *
     * @param sdoFactory sdo factory
     * @param read
     * @param create
     * @param update
     * @return fieldOperations SDO Java object
     */
    public static FieldOperations createFieldOperations(final SDOFactory sdoFactory,
            final OperationMetadata read,
            final OperationMetadata create,
            final OperationMetadata update) {
        // Fields expose only read, create and update.
        final FieldOperations fieldOperations = sdoFactory.create(FieldOperations.class);
        fieldOperations.setRead(read);
        fieldOperations.setCreate(create);
        fieldOperations.setUpdate(update);
        return fieldOperations;
    }
}
