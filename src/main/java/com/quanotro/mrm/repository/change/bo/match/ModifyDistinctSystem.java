package com.quanotro.mrm.repository.change.bo.match;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a distinct system.
 */
public class ModifyDistinctSystem extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
