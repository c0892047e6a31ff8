package com.quanotro.mrm.repository.change.cleanse;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a cleanse library.
 */
public class AddCleanseLibrary extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
