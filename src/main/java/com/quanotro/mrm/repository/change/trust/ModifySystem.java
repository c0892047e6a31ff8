package com.quanotro.mrm.repository.change.trust;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a system.
 */
public class ModifySystem extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
