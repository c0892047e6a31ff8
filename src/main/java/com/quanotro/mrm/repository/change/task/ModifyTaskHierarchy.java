package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a task hierarchy.
 */
public class ModifyTaskHierarchy extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
