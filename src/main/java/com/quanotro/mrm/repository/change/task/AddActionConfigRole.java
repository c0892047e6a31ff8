package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds an action config role.
 */
public class AddActionConfigRole extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
