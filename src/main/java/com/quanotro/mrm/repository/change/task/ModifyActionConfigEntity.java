package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of an action config entity.
 */
public class ModifyActionConfigEntity extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
