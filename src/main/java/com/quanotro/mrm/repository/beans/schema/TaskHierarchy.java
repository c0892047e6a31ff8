package com.quanotro.mrm.repository.beans.schema;

import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A hierarchy of the task configuration: tasks may be raised on the CO hierarchy of its name.
 */
public class TaskHierarchy extends HubObject {

    private static final long serialVersionUID = 1L;

    private final String name;

    private TaskConfig parent;

    public TaskHierarchy(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TaskConfig getParent() {
        return parent;
    }

    public void setParent(TaskConfig parent) {
        this.parent = parent;
    }

    /**
     * The task configuration's uid with a Hierarchies segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return appendGlobalUid(parent.getGlobalUid(repository), "Hierarchies", StringUtils.trimToEmpty(name));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TASK_HIERARCHY;
    }
}
