/*
 * Sets the object type of a CO relationship removal to CO_RELATIONSHIP when it is built.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToDelete;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that deletes a CO relationship.
 */
public class DeleteCORelationship extends ChangeToDelete {

    /**
     * Changing this value stops earlier serialized forms from being read back.
     */
    private static final long serialVersionUID = 1L;

    public DeleteCORelationship() {
        super(QuanotroObjectType.CO_RELATIONSHIP);
    }
}
