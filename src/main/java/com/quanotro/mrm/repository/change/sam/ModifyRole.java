package com.quanotro.mrm.repository.change.sam;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a role.
 */
public class ModifyRole extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
