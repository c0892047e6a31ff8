/*
 * Gives the delete change the CO_CONFIGURATION type, which the add and modify changes of a CO
 * config also use.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToDelete;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that deletes a CO config.
 */
public class DeleteCOConfig extends ChangeToDelete {

    private static final long serialVersionUID = 1L;

    public DeleteCOConfig() {
        super(QuanotroObjectType.CO_CONFIGURATION);
    }
}
