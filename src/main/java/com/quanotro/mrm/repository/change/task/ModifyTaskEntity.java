package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a task entity.
 */
public class ModifyTaskEntity extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
