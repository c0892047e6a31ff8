/*
 * Adds a foreign key under the RELATIONSHIP object type, the same type the modify and delete
 * foreign-key changes use.
 */
package com.quanotro.mrm.repository.change.bo.fk;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a foreign key.
 */
public class AddForeignKey extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddForeignKey() {
        // Only the class, not the type, tells this add apart.
        super(QuanotroObjectType.RELATIONSHIP);
    }
}
