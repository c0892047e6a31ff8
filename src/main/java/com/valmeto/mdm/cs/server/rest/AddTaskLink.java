package com.valmeto.mdm.cs.server.rest;

import com.valmeto.mdm.cs.server.CoPathItem;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import commonj.sdo.DataObject;

import java.util.Collections;
import java.util.List;

/**
 * Gives each task in the response (an object with a taskId) a "task" link to the task's URL,
 * /task/{ors}/taskId under the server.
 */
public class AddTaskLink extends Decorator {

    public static final String TASK_ID = "taskId";
    public static final String REL_TASK = "task";

    public AddTaskLink(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public void handle(DataObject dataObject, List<CoPathItem> path) {
        if (dataObject.getType().getProperty(TASK_ID) != null && dataObject.isSet(TASK_ID)) {
            addLink(dataObject, REL_TASK, createServerUrl("/task/{ors}/" + dataObject.getString(TASK_ID).trim(),
                    Collections.emptyMap()));
        }
    }
}
