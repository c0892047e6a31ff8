package com.quanotro.mrm.repository.change.cleanse;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a cleanse library.
 */
public class DeleteCleanseLibrary extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
