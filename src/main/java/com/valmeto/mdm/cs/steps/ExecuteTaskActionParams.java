package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.task.base.ApplicationContext;

/**
 * Inputs of a task action: the task, the name of the action and the application context of the
 * call.
 */
public class ExecuteTaskActionParams {

    private String taskId;

    private String taskAction;

    private ApplicationContext applicationContext;

    public ExecuteTaskActionParams(String taskId, String taskAction, ApplicationContext applicationContext) {
        this.taskId = taskId;
        this.taskAction = taskAction;
        this.applicationContext = applicationContext;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskAction() {
        return taskAction;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
