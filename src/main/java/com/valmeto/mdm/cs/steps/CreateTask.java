/*
 * Creates a workflow task from caller-supplied TaskData. create converts it to BETaskData,
 * attaches files from temporary storage, runs the API-side checks and confirms that the first
 * referenced business entity record can be read. It then starts the process through the BPM
 * adapter and deletes the temporary attachments once a process id is returned.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.be.BEApplicationContext;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.be.BETaskRecord;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.server.invoker.ViewRoot;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.task.base.ApplicationContext;
import com.valmeto.mdm.sdo.task.base.TaskData;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.RecordKey;

import java.util.Arrays;

public class CreateTask extends AbstractTaskService {

    private StepContext stepContext;

    public CreateTask(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public String create(TaskData inputSdo, ApplicationContext applicationContext) throws StepException {
        try {
            // The converted data is cast to BETaskData, so this path expects business-entity tasks
            // only.
            BETaskData taskData = (BETaskData)getAsITaskData(stepContext, inputSdo);
            taskData.setOrsId(stepContext.getOrsId());
            taskData.setAttachments(getAttachmentsFromTempStorage(stepContext, inputSdo));
            verifyTaskCreateFromApi(stepContext, taskData);
            verifyBEExists(taskData, stepContext);
            BEApplicationContext beApplicationContext = newApplicationContext(
                stepContext, applicationContext
            );
            String processId = bpmAdapter(stepContext).create(beApplicationContext, taskData);
            deleteAttachmentsFromTempStorage(stepContext, inputSdo);
            return processId;
        } catch (BPMAdapterException | ReposException e) {
            throw new StepException(e, e.getLocalizedMessage());
        }
    }

    /**
     * Only the first task record is checked, and an empty record list checks nothing; the record
     * is read by rowid under a filter limited to ACTIVE and PENDING states, and the value read is
     * discarded.
     */
    private void verifyBEExists(BETaskData taskData, StepContext stepContext) throws StepException{
        if (!taskData.getTaskRecords().isEmpty()) {
            BETaskRecord taskRecord = taskData.getTaskRecords().get(0);
            RecordKey rowid = RecordKey.rowid(taskRecord.getRowId());
            CoRoot coRoot = findCoRoot(taskRecord.getBusinessEntityNode(), stepContext);
            ReadCORecordProvider readCOHelper = new ReadCORecordProvider(stepContext);
            CoFilterNode coFilterNode = CoFilterHelper.createEmptyFilter(stepContext.getRepository(), coRoot.getName());
            coFilterNode.setRecordState(Arrays.asList(HubStateIndicator.ACTIVE.getName(), HubStateIndicator.PENDING.getName()));
            readCOHelper.readOne(rowid, coRoot, coFilterNode, false);
        }
    }

    /**
     * A name that is not a composite-object root is tried as a view and mapped to that view's
     * root; if neither resolves, StepException SIP-50131 names the entity.
     */
    private CoRoot findCoRoot(String beName, StepContext stepContext) throws StepException {
        CoRoot coRoot = (CoRoot) stepContext.getRepository().getCoElement(beName);
        if (coRoot == null) {
            ViewRoot viewRoot = (ViewRoot) stepContext.getRepository().getViewElement(beName);
            if (viewRoot != null) {
                coRoot = (CoRoot) stepContext.getRepository().getCoElement(viewRoot.getCoRootName());
            }
        }
        if (coRoot == null) {
            throw new StepException("SIP-50131", new Object[]{beName});
        }
        return coRoot;
    }
}
