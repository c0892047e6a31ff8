package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a CO hierarchy relationship.
 */
public class AddCOHierarchyRelationship extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddCOHierarchyRelationship() {
        super(QuanotroObjectType.CO_HIERARCHY_RELATIONSHIP);
    }
}
