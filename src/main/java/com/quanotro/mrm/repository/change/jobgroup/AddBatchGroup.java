package com.quanotro.mrm.repository.change.jobgroup;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a batch group.
 */
public class AddBatchGroup extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
