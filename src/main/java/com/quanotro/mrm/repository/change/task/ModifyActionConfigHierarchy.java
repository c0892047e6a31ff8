package com.quanotro.mrm.repository.change.task;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of an action config hierarchy.
 */
public class ModifyActionConfigHierarchy extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
