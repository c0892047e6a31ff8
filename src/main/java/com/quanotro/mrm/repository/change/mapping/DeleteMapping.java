package com.quanotro.mrm.repository.change.mapping;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a mapping.
 */
public class DeleteMapping extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
