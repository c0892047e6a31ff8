package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.AttachmentRelevancyElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.CommentRelevancyElement;
import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.StartWorkflowElement;

import java.io.Serializable;
import java.util.List;

/**
 * The workflow a task trigger starts: its process, the template of its tasks and its task types,
 * the first of which the workflow starts with.
 */
public class StartWorkflow implements ITaskSettings, Serializable {

    private static final long serialVersionUID = 1L;

    private final StartWorkflowElement dataObject;

    public StartWorkflow(StartWorkflowElement dataObject) {
        this.dataObject = dataObject;
    }

    public StartWorkflowElement getDataObject() {
        return dataObject;
    }

    public String getProcess() {
        return dataObject.getProcess();
    }

    public String getTaskTemplate() {
        return dataObject.getTaskTemplate();
    }

    public List<String> getTaskTypes() {
        return dataObject.getTaskType();
    }

    /**
     * @return the task type the workflow starts with, or null when it names none
     */
    public String getFirstTaskType() {
        return dataObject.getTaskType().isEmpty() ? null : dataObject.getTaskType().get(0);
    }

    /**
     * @return the configured comment relevancy, or OPTIONAL when none is configured
     */
    @Override
    public CommentRelevancyElement getComment() {
        return dataObject.getComment() != null ? dataObject.getComment() : CommentRelevancyElement.OPTIONAL;
    }

    @Override
    public AttachmentRelevancyElement getAttachment() {
        return TaskSettings.getAttachmentOrDefault(dataObject.getAttachment());
    }
}
