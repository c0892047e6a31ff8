package com.quanotro.mrm.repository.change.jobgroup;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a batch group.
 */
public class ModifyBatchGroup extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
