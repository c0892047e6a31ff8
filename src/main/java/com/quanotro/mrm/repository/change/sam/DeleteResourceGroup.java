package com.quanotro.mrm.repository.change.sam;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a resource group.
 */
public class DeleteResourceGroup extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
