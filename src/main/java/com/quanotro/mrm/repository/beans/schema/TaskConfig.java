package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposCoCsConfigDataObject;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.ObjectFactory;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.RoleElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskConfigurationElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskTemplateElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskTriggerElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskTypeElement;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.sif.message.QuanotroObjectType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;

/**
 * The task configuration of the ORS, which holds the task types.
 */
public class TaskConfig extends HubObject {

    private static final long serialVersionUID = 1L;

    private static final String[] GLOBAL_UID = {"CO CS Configs", "TaskConfiguration"};

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return GLOBAL_UID;
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TASK_CONFIGURATION;
    }

    /** The config type of the C_REPOS_CO_CS_CONFIG row that holds the task configuration. */
    public static final String CONFIG_TYPE = "TASK_CONFIGURATION";

    private ReposCoCsConfigDataObject dataObject;

    private final List<TaskType> taskTypes = new ArrayList<>();

    private final List<TaskTemplate> taskTemplates = new ArrayList<>();

    private final List<TaskTrigger> taskTriggers = new ArrayList<>();

    public ReposCoCsConfigDataObject getDataObject() {
        return dataObject;
    }

    /**
     * Reads the row's XML and loads the task types, templates and triggers from it, replacing
     * those held; a row without XML leaves none.
     *
     * @throws IllegalArgumentException when the row does not hold a task configuration
     */
    public void setDataObject(ReposCoCsConfigDataObject dataObject) {
        this.dataObject = dataObject;
        taskTypes.clear();
        taskTemplates.clear();
        taskTriggers.clear();
        byte[] data = dataObject.getData();
        if (data == null || data.length == 0) {
            return;
        }
        TaskConfigurationElement root;
        try {
            Object element = JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller()
                    .unmarshal(new ByteArrayInputStream(data));
            root = (TaskConfigurationElement) (element instanceof JAXBElement ? ((JAXBElement<?>) element).getValue() : element);
        } catch (JAXBException e) {
            throw new IllegalArgumentException("Invalid " + CONFIG_TYPE + " config: " + e.getMessage(), e);
        }
        for (TaskTypeElement element : root.getTaskType()) {
            TaskType taskType = new TaskType();
            taskType.setParent(this);
            taskType.setDataObject(element);
            taskTypes.add(taskType);
        }
        for (TaskTemplateElement element : root.getTaskTemplate()) {
            TaskTemplate taskTemplate = new TaskTemplate();
            taskTemplate.setParent(this);
            taskTemplate.setDataObject(element);
            taskTemplates.add(taskTemplate);
        }
        for (TaskTriggerElement element : root.getTaskTrigger()) {
            TaskTrigger taskTrigger = new TaskTrigger();
            taskTrigger.setParent(this);
            taskTrigger.setDataObject(element);
            taskTriggers.add(taskTrigger);
        }
    }

    public List<TaskType> getTaskTypes() {
        return taskTypes;
    }

    public List<TaskTemplate> getTaskTemplates() {
        return taskTemplates;
    }

    public List<TaskTrigger> getTaskTriggers() {
        return taskTriggers;
    }

    /**
     * @return the task type of the name, or null
     */
    public TaskType findTaskType(String name) {
        return taskTypes.stream().filter(type -> StringUtils.equals(type.getName(), name)).findFirst().orElse(null);
    }

    /**
     * @return the task template of the name, or null
     */
    public TaskTemplate findTaskTemplate(String name) {
        return taskTemplates.stream().filter(template -> StringUtils.equals(template.getName(), name)).findFirst()
                .orElse(null);
    }

    /**
     * @return of the triggers of the event that apply to one of the roles and to the business
     *         entity, the most specific one; on a tie the first in the config
     */
    public Optional<TaskTrigger> getAvailableTrigger(String event, Iterable<String> roleNames, String businessEntity) {
        TaskTrigger best = null;
        int bestConfidence = -1;
        for (TaskTrigger trigger : taskTriggers) {
            int confidence = trigger.applicableTo(event, roleNames, businessEntity);
            if (confidence > bestConfidence) {
                best = trigger;
                bestConfidence = confidence;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * @return the roles of the task type that are roles of the ORS, to which its tasks may be
     *         assigned; null when there is no such task type
     */
    public Collection<String> getAssignableRoles(StepContext stepContext, String taskTypeName, String businessEntity) {
        TaskType taskType = findTaskType(taskTypeName);
        if (taskType == null) {
            return null;
        }
        List<String> orsRoles = stepContext.getMrmRepository().getSamRoles().stream().map(MrmSamRole::getName)
                .collect(Collectors.toList());
        return taskType.getDataObject().getRole().stream().map(RoleElement::getName).filter(orsRoles::contains)
                .collect(Collectors.toList());
    }
}
