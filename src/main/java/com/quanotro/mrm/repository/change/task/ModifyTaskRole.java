package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToModify;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that sets properties of a task role.
 */
public class ModifyTaskRole extends ChangeToModify {

    private static final long serialVersionUID = 1L;

    public ModifyTaskRole() {
        super(QuanotroObjectType.TASK_ROLE);
    }
}
