package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.task.base.ApplicationContext;

/**
 * Inputs of a task update: the task, whether the request patches the stored task or replaces it,
 * and the application context of the call.
 */
public class UpdateTaskParams {

    private String taskId;

    private boolean patch;

    private ApplicationContext applicationContext;

    public UpdateTaskParams(String taskId, boolean patch, ApplicationContext applicationContext) {
        this.taskId = taskId;
        this.patch = patch;
        this.applicationContext = applicationContext;
    }

    public String getTaskId() {
        return taskId;
    }

    public boolean isPatch() {
        return patch;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
