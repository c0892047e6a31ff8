package com.quanotro.mrm.repository.change.queryGroup;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a query group.
 */
public class ModifyQueryGroup extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
