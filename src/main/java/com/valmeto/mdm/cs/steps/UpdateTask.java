/*
 * Updates a task through the BPM adapter. It either replaces the task with the request's data or
 * patches the fields the request sets onto the stored task. update builds the application context,
 * converts the request and checks the result against the security filter. It then attaches files
 * from temporary storage, verifies the update, writes it, and only after that deletes those
 * temporary attachments. Adapter and repository failures surface as StepExceptions.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.interfaces.data.IApplicationContext;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.task.base.TaskData;
import com.valmeto.mdm.spi.cs.StepException;

public class UpdateTask extends AbstractTaskService {

    /**
     * This code is kept as is when an adapter or repository error carries it as its message; any
     * other error is wrapped with its localized message.
     */
    private static final String IMPOSSIBLE_TO_GROUP_REASSIGN_ERROR = "SIP-14525";

    private StepContext stepContext;

    public UpdateTask(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public void update(TaskData taskData, UpdateTaskParams updateTaskParams) throws StepException {

        try {
            IApplicationContext appContext = newApplicationContext(stepContext, updateTaskParams.getApplicationContext());

            // the request data is converted to a plain BETaskData bean so it can be patched field by field
            BETaskData requestTaskData = (BETaskData) getAsITaskData(stepContext, taskData);
            BETaskData updatedTaskData;

            String taskId = updateTaskParams.getTaskId();
            // Patch mode needs the stored task and fails with SIP-50132 when the id finds none.
            if (updateTaskParams.isPatch()) {
                BETaskData patchedTaskData = (BETaskData) bpmAdapter(stepContext).getById(appContext, taskId);
                if (patchedTaskData == null) {
                    throw new StepException("SIP-50132", new Object[] { taskId });
                }

                patch(patchedTaskData, requestTaskData);
                updatedTaskData = patchedTaskData;
            } else {
                // In replace mode the request data becomes the whole task, with its id and ORS id
                // set to the target task and the current ORS.
                requestTaskData.setTaskId(taskId);
                requestTaskData.setOrsId(stepContext.getOrsId());
                updatedTaskData = requestTaskData;
            }

            validateUsingSecurityFilterWithAutoDisclaim(stepContext, appContext, updatedTaskData);

            updatedTaskData.setAttachments(getAttachmentsFromTempStorage(stepContext, taskData));

            verifyTaskUpdate(stepContext, updatedTaskData);

            bpmAdapter(stepContext).update(appContext, updatedTaskData);
            // Reached only if the update call does not throw, so a failed update leaves the
            // temporary attachments in place.
            deleteAttachmentsFromTempStorage(stepContext, taskData);
        } catch (BPMAdapterException | ReposException e) {
            if (IMPOSSIBLE_TO_GROUP_REASSIGN_ERROR.equals(e.getMessage())) {
                throw new StepException(e, IMPOSSIBLE_TO_GROUP_REASSIGN_ERROR, (Object[]) null);
            }
            throw new StepException(e, e.getLocalizedMessage());
        }
    }

    /**
     * Copies each non-null request field onto the stored task, so a null field means the stored
     * value is left unchanged.
     */
    protected void patch(BETaskData patchedTaskData, BETaskData requestTaskData) {
        if (requestTaskData.getBusinessEntity() != null) {
            patchedTaskData.setBusinessEntity(requestTaskData.getBusinessEntity());
        }
        if (requestTaskData.getComments() != null) {
            patchedTaskData.setComments(requestTaskData.getComments());
        }
        if (requestTaskData.getCreateDate() != null) {
            patchedTaskData.setCreateDate(requestTaskData.getCreateDate());
        }
        if (requestTaskData.getCreator() != null) {
            patchedTaskData.setCreator(requestTaskData.getCreator());
        }
        if (requestTaskData.getDueDate() != null) {
            patchedTaskData.setDueDate(requestTaskData.getDueDate());
        }
        if (requestTaskData.getLastUpdateDate() != null) {
            patchedTaskData.setLastUpdateDate(requestTaskData.getLastUpdateDate());
        }
        if (requestTaskData.getOrsId() != null) {
            patchedTaskData.setOrsId(requestTaskData.getOrsId());
        }
        // Unlike the other fields, the owner always takes the request's value: a null owner in the
        // request clears a stored owner.
        if (requestTaskData.getOwner() != null) {
            patchedTaskData.setOwner(requestTaskData.getOwner());
        } else if (patchedTaskData.getOwner() != null && requestTaskData.getOwner() == null) {
            patchedTaskData.setOwner(requestTaskData.getOwner());
        }
        if (requestTaskData.getPriority() != null) {
            patchedTaskData.setPriority(requestTaskData.getPriority());
        }
        if (requestTaskData.getStatus() != null) {
            patchedTaskData.setStatus(requestTaskData.getStatus());
        }
        // In patch mode a task id in the request body replaces the stored one, since nothing
        // resets it to the id parameter.
        if (requestTaskData.getTaskId() != null) {
            patchedTaskData.setTaskId(requestTaskData.getTaskId());
        }
        if (requestTaskData.getTaskType() != null) {
            patchedTaskData.setTaskType(requestTaskData.getTaskType());
        }
        if (requestTaskData.getTitle() != null) {
            patchedTaskData.setTitle(requestTaskData.getTitle());
        }
        if (requestTaskData.getUpdatedBy() != null) {
            patchedTaskData.setUpdatedBy(requestTaskData.getUpdatedBy());
        }
    }
}
