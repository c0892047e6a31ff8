package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToModify;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that sets properties of a task type.
 */
public class ModifyTaskType extends ChangeToModify {

    private static final long serialVersionUID = 1L;

    public ModifyTaskType() {
        super(QuanotroObjectType.TASK_TYPE);
    }
}
