package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToDelete;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that deletes a CO root.
 */
public class DeleteCORoot extends ChangeToDelete {

    private static final long serialVersionUID = 1L;

    public DeleteCORoot() {
        super(QuanotroObjectType.CO_ROOT);
    }
}
