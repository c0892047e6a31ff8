package com.quanotro.mrm.repository.change.trust;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a system.
 */
public class DeleteSystem extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
