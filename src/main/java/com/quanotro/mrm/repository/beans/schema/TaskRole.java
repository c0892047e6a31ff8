/*
 * Wraps a role element of the task configuration as a repository object whose parent is a task
 * type; its name is the element's name, and its uid builds on the parent's uid with a Roles
 * segment.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.RoleElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A role that may work on tasks of a task type.
 */
public class TaskRole extends XmlObject<RoleElement, TaskType> {

    private static final long serialVersionUID = 1L;

    public TaskRole() {
        super(new RoleElement());
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        // getParent must be set first; trimToEmpty turns a null name into an empty last segment.
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Roles", StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TASK_ROLE;
    }
}
