package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a task hierarchy.
 */
public class AddTaskHierarchy extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
