package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.AttachmentRelevancyElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.CommentRelevancyElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.RoleElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskActionConfigElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The settings of a task action of a task type, for the business entity, action and roles it
 * names; a criterion left unset applies to all.
 */
public class TaskActionConfig extends XmlObject<TaskActionConfigElement, TaskType> implements ITaskSettings {

    private static final long serialVersionUID = 1L;

    public TaskActionConfig() {
        super(new TaskActionConfigElement());
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    /**
     * @return -1 when a criterion that is set does not match, otherwise the number of criteria
     *         that are set, so the more specific of two applicable configs scores higher
     */
    public int applicableTo(List<String> roleNames, String businessEntity, String taskAction) {
        int confidence = 0;
        String configuredEntity = getDataObject().getBusinessEntity();
        if (StringUtils.isNotEmpty(configuredEntity)) {
            if (!configuredEntity.equals(businessEntity)) {
                return -1;
            }
            confidence++;
        }
        String configuredAction = getDataObject().getTaskAction();
        if (StringUtils.isNotEmpty(configuredAction)) {
            if (!configuredAction.equals(taskAction)) {
                return -1;
            }
            confidence++;
        }
        List<RoleElement> roles = getDataObject().getRole();
        if (!roles.isEmpty()) {
            if (roles.stream().noneMatch(role -> roleNames != null && roleNames.contains(role.getName()))) {
                return -1;
            }
            confidence++;
        }
        return confidence;
    }

    @Override
    public CommentRelevancyElement getComment() {
        return getDataObject().getComment() != null ? getDataObject().getComment() : CommentRelevancyElement.OPTIONAL;
    }

    @Override
    public AttachmentRelevancyElement getAttachment() {
        return TaskSettings.getAttachmentOrDefault(getDataObject().getAttachment());
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Task Actions", StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TASK_ACTION;
    }
}
