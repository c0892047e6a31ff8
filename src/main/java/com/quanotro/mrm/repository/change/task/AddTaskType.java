package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a task type.
 */
public class AddTaskType extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddTaskType() {
        super(QuanotroObjectType.TASK_TYPE);
    }
}
