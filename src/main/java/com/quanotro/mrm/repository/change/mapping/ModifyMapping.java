package com.quanotro.mrm.repository.change.mapping;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a mapping.
 */
public class ModifyMapping extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
