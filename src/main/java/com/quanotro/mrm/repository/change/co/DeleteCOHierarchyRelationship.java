/*
 * Gives the delete change the CO_HIERARCHY_RELATIONSHIP type; ModifyCOHierarchyRelationship and
 * AddCOHierarchyRelationship carry the same type.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToDelete;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that deletes a CO hierarchy relationship.
 */
public class DeleteCOHierarchyRelationship extends ChangeToDelete {

    private static final long serialVersionUID = 1L;

    public DeleteCOHierarchyRelationship() {
        super(QuanotroObjectType.CO_HIERARCHY_RELATIONSHIP);
    }
}
