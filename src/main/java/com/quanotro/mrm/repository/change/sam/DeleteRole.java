package com.quanotro.mrm.repository.change.sam;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a role.
 */
public class DeleteRole extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
