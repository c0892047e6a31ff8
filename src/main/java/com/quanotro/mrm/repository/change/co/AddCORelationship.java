/*
 * Gives the add change the CO_RELATIONSHIP type, which ModifyCORelationship and
 * DeleteCORelationship also carry, so the parent class tells the three apart.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a CO relationship.
 */
public class AddCORelationship extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddCORelationship() {
        super(QuanotroObjectType.CO_RELATIONSHIP);
    }
}
