/*
 * Removes a foreign key under the RELATIONSHIP type it shares with the foreign-key add and modify
 * changes.
 */
package com.quanotro.mrm.repository.change.bo.fk;

import com.quanotro.mrm.repository.change.ChangeToDelete;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that deletes a foreign key.
 */
public class DeleteForeignKey extends ChangeToDelete {

    private static final long serialVersionUID = 1L;

    public DeleteForeignKey() {
        // The ChangeToDelete parent, not the type, marks it as a removal.
        super(QuanotroObjectType.RELATIONSHIP);
    }
}
