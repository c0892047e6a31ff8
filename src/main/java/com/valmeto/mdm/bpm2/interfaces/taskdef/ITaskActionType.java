package com.valmeto.mdm.bpm2.interfaces.taskdef;

/**
 * An action that can be run on a task, and whether it closes the task.
 */
public interface ITaskActionType {

    String getName();

    boolean isClosingAction();
}
