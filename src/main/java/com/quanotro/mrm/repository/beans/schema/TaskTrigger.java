package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.RoleElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskTriggerElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A trigger that starts a workflow on an event (such as MergeBE) for the roles and business
 * entity it names; a criterion left unset applies to all.
 */
public class TaskTrigger extends XmlObject<TaskTriggerElement, TaskConfig> {

    private static final long serialVersionUID = 1L;

    public TaskTrigger() {
        super(new TaskTriggerElement());
    }

    /**
     * A trigger has no name of its own: it is known by its event and business entity.
     */
    @Override
    public String getName() {
        return StringUtils.trimToEmpty(getDataObject().getEvent()) + "|"
                + StringUtils.trimToEmpty(getDataObject().getBusinessEntity());
    }

    public StartWorkflow getStartWorkflow() {
        return getDataObject().getStartWorkflow() == null ? null : new StartWorkflow(getDataObject().getStartWorkflow());
    }

    /**
     * @return -1 when the event differs or a criterion that is set does not match, otherwise the
     *         number of criteria that are set, so the more specific of two triggers scores higher
     */
    public int applicableTo(String event, Iterable<String> roleNames, String businessEntity) {
        if (!StringUtils.equals(getDataObject().getEvent(), event)) {
            return -1;
        }
        int confidence = 0;
        String configuredEntity = getDataObject().getBusinessEntity();
        if (StringUtils.isNotEmpty(configuredEntity)) {
            if (!configuredEntity.equals(businessEntity)) {
                return -1;
            }
            confidence++;
        }
        List<RoleElement> roles = getDataObject().getRole();
        if (!roles.isEmpty()) {
            boolean anyRole = false;
            if (roleNames != null) {
                for (String roleName : roleNames) {
                    anyRole |= roles.stream().anyMatch(role -> role.getName().equals(roleName));
                }
            }
            if (!anyRole) {
                return -1;
            }
            confidence++;
        }
        return confidence;
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Task Triggers", getName());
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TASK_TRIGGER;
    }
}
