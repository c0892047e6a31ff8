package com.quanotro.mrm.repository.change.jobgroup;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a batch group.
 */
public class DeleteBatchGroup extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
