/*
 * Executes a named action on a workflow task. It builds the BPM application context and task data,
 * runs the security filter check with auto disclaim and adds attachments from temporary storage.
 * It then updates roles, verifies the action, passes the action to the BPM adapter and removes the
 * temporary attachments. BPM adapter and repository errors are rethrown as StepException carrying
 * their localized message.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.be.BEApplicationContext;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.task.base.TaskData;
import com.valmeto.mdm.spi.cs.StepException;

public class ExecuteTaskAction extends AbstractTaskService {

  private StepContext stepContext;

  public ExecuteTaskAction(StepContext stepCtx) {
    this.stepContext = stepCtx;
  }

  public void execute(TaskData taskData, ExecuteTaskActionParams executeTaskActionParams) throws StepException {
    try {
      BEApplicationContext appContext =
          newApplicationContext(stepContext, executeTaskActionParams.getApplicationContext());
      BETaskData beTaskData = (BETaskData) getAsITaskData(stepContext, taskData);
      beTaskData.setTaskId(executeTaskActionParams.getTaskId());

      // Runs before attachments and roles are set and before anything reaches the adapter.
      validateUsingSecurityFilterWithAutoDisclaim(stepContext, appContext, beTaskData);

      beTaskData.setAttachments(getAttachmentsFromTempStorage(stepContext, taskData));
      String taskAction = executeTaskActionParams.getTaskAction();
      updateRoles(stepContext, taskAction, beTaskData);
      verifyTaskExecuteAction(stepContext, beTaskData, taskAction);
      bpmAdapter(stepContext).executeAction(appContext, beTaskData, taskAction);
      // Temporary attachments are removed only after the action succeeds; an earlier failure
      // leaves them in storage.
      deleteAttachmentsFromTempStorage(stepContext, taskData);
    }
    catch (BPMAdapterException | ReposException e) {
      throw new StepException(e, e.getLocalizedMessage());
    }
  }
}
