/*
 * Holds the fixed name of a task action and whether running it closes the task. Both are set once
 * at construction and read through ITaskActionType.
 */
package com.valmeto.mdm.bpm2.be;

import com.valmeto.mdm.bpm2.interfaces.taskdef.ITaskActionType;

/**
 * An action of a business-entity task.
 */
public class BETaskActionType implements ITaskActionType {

    private final String name;

    private final boolean closingAction;

    public BETaskActionType(String name, boolean closingAction) {
        this.name = name;
        this.closingAction = closingAction;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isClosingAction() {
        return closingAction;
    }
}
