/*
 * Wraps a task type element from the task configuration, with a TaskConfig as parent, and keeps
 * two wrapper lists, one for roles and one for action configs, that mirror the element's own role
 * and action lists. setDataObject builds the wrappers from the element's lists. The add and remove
 * methods change a wrapper list and the matching element list together and set or clear the parent
 * link, which keeps both sides in step. Lookups search the wrapper lists, either by name or by the
 * highest applicability score.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.AttachmentRelevancyElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.CommentRelevancyElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.RoleElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskActionConfigElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskTypeElement;
import com.google.common.base.Optional;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.collection.CompositeCollection;
import org.apache.commons.lang.StringUtils;

public class TaskType extends XmlObject<TaskTypeElement, TaskConfig> implements ITaskSettings {

    private static final long serialVersionUID = -4469472638382883153L;

    /**
     * After setDataObject these lists follow the element's lists in order; they are only exposed
     * as unmodifiable views, so changes go through the add and remove methods.
     */
    private List<TaskRole> taskRoles = new ArrayList<TaskRole>();
    private List<TaskActionConfig> taskActionConfigs = new ArrayList<TaskActionConfig>();

    public TaskType() {
        super(new TaskTypeElement());
    }

    @Override
    public void setDataObject(TaskTypeElement dataObject) {
        super.setDataObject(dataObject);
        // Wrappers are appended to the current lists in element order, each linked to this type as
        // its parent.
        List<RoleElement> roleElements = dataObject.getRole();
        for (RoleElement roleElement : roleElements) {
            taskRoles.add(createTaskTypeRole(roleElement));
        }
        List<TaskActionConfigElement> actionElements = dataObject.getTaskActionConfig();
        for (TaskActionConfigElement actionElement : actionElements) {
            taskActionConfigs.add(createTaskActionConfig(actionElement));
        }
    }

    private TaskRole createTaskTypeRole(RoleElement roleElement) {
        TaskRole taskRole = new TaskRole();
        taskRole.setParent(this);
        taskRole.setDataObject(roleElement);
        return taskRole;
    }

    private TaskActionConfig createTaskActionConfig(TaskActionConfigElement actionElement) {
        TaskActionConfig taskAction = new TaskActionConfig();
        taskAction.setParent(this);
        taskAction.setDataObject(actionElement);
        return taskAction;
    }


    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        String[] parentUid = getParent().getGlobalUid(repository);
        return HubObject.appendGlobalUid(parentUid, "Task Types", StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TASK_TYPE;
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    public void setName(String name) {
        getDataObject().setName(name);
    }

    public String getLabel() {
        return getDataObject().getLabel();
    }

    public void setLabel(String label) {
        getDataObject().setLabel(label);
    }

    /**
     * Returns the first role whose name matches, or null when none does; StringUtils.equals lets a
     * null name match a role whose name is also null.
     */
    public TaskRole findRole(String name) {
        for (TaskRole taskRole : taskRoles) {
            if (StringUtils.equals(taskRole.getName(), name)) {
                return taskRole;
            }
        }

        return null;
    }

    public TaskActionConfig findActionConfig(String name) {
        for (TaskActionConfig taskActionConfig : taskActionConfigs) {
            if (StringUtils.equals(taskActionConfig.getName(), name)) {
                return taskActionConfig;
            }
        }

        return null;
    }

    /**
     * Each action config is scored by applicableTo and stored in a TreeMap keyed by score. Equal
     * scores overwrite one another, so the config later in the list wins a tie. lastEntry holds
     * the highest score, and it is returned only when that score is 0 or more. For scores -1, 2, 2
     * the third config is returned; for scores -3, -1 the result is absent. An empty list gives a
     * null lastEntry and therefore absent.
     */
    public Optional<TaskActionConfig> findActionConfig(List<String> roleNames, String businessEntity, String taskAction) {
        Map.Entry<Integer, TaskActionConfig> lastEntry;

        TreeMap<Integer, TaskActionConfig> treeMap = new TreeMap<Integer, TaskActionConfig>();
        for (TaskActionConfig actionConfig : taskActionConfigs) {
            int confidence = actionConfig.applicableTo(roleNames, businessEntity, taskAction);
            treeMap.put(confidence, actionConfig);
        }

        lastEntry = treeMap.lastEntry();
        return lastEntry != null && lastEntry.getKey() >= 0 ?  Optional.of(lastEntry.getValue()): Optional.<TaskActionConfig> absent();
    }

    public void addRole(TaskRole role) {
        // ArrayList.add always returns true, so the body always runs and the same role can be
        // added twice.
        if (taskRoles.add(role)) {
            role.setParent(this);
            getDataObject().getRole().add(role.getDataObject());
        }
    }

    public void addActionConfig(TaskActionConfig actionConfig) {
        if (taskActionConfigs.add(actionConfig)) {
            actionConfig.setParent(this);
            getDataObject().getTaskActionConfig().add(actionConfig.getDataObject());
        }
    }

    public void removeRole(TaskRole role) {
        // Only when the wrapper was in the list is its parent cleared and its element removed from
        // the element's list; an unknown role changes nothing.
        if (taskRoles.remove(role)) {
            role.setParent(null);
            getDataObject().getRole().remove(role.getDataObject());
        }
    }

    public void removeActionConfig(TaskActionConfig actionConfig) {
        if (taskActionConfigs.remove(actionConfig)) {
            actionConfig.setParent(null);
            getDataObject().getTaskActionConfig().remove(actionConfig.getDataObject());
        }
    }

    public List<TaskRole> getRoles() {
        // The unmodifiable view still reflects later adds and removes made through this class.
        return Collections.unmodifiableList(taskRoles);
    }

    public List<TaskActionConfig> getActionConfigs() {
        return Collections.unmodifiableList(taskActionConfigs);
    }

    @Override
    public Collection<Object> getChildObjects() {
        // The composite is a view over the base children and both lists, so it reflects their
        // current contents.
        return new CompositeCollection(new Collection<?>[] { super.getChildObjects(), getRoles(), getActionConfigs() });
    }

    @Override
    public CommentRelevancyElement getComment() {
        // Comment relevancy is fixed whatever the element holds, while attachment relevancy below
        // is derived from the element's own value.
        return CommentRelevancyElement.OPTIONAL;
    }

    @Override
    public AttachmentRelevancyElement getAttachment() {
        return TaskSettings.getAttachmentOrDefault(getDataObject().getAttachment());
    }
}
