/*
 * Wraps a task template element as a repository object whose parent is the TaskConfig.
 * TaskConfig.setDataObject builds one for each template element of its XML, setting the parent
 * before the element.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskTemplateElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A template of the tasks a workflow starts: their title, priority, due date and comment.
 */
public class TaskTemplate extends XmlObject<TaskTemplateElement, TaskConfig> {

    private static final long serialVersionUID = 1L;

    public TaskTemplate() {
        // Starts with an empty element until TaskConfig passes in the parsed one.
        super(new TaskTemplateElement());
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        // Passes TaskConfig's fixed uid {CO CS Configs, TaskConfiguration}, the segment Task
        // Templates and the trimmed name to appendGlobalUid.
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Task Templates",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TASK_TEMPLATE;
    }
}
