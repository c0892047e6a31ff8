package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a task action config.
 */
public class AddTaskActionConfig extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddTaskActionConfig() {
        super(QuanotroObjectType.TASK_ACTION);
    }
}
