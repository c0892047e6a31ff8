package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a task role.
 */
public class AddTaskRole extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddTaskRole() {
        super(QuanotroObjectType.TASK_ROLE);
    }
}
