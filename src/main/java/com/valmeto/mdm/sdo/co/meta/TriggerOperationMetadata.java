package com.valmeto.mdm.sdo.co.meta;

/**
 * An operation that a task trigger may turn into a task: the task it starts.
 */
public interface TriggerOperationMetadata extends OperationMetadata {

    TaskMetadata getTask();

    void setTask(TaskMetadata value);
}
