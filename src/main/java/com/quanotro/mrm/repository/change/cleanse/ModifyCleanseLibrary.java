package com.quanotro.mrm.repository.change.cleanse;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a cleanse library.
 */
public class ModifyCleanseLibrary extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
