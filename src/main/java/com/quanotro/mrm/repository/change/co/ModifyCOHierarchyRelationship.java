package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToModify;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that sets properties of a CO hierarchy relationship.
 */
public class ModifyCOHierarchyRelationship extends ChangeToModify {

    private static final long serialVersionUID = 1L;

    public ModifyCOHierarchyRelationship() {
        super(QuanotroObjectType.CO_HIERARCHY_RELATIONSHIP);
    }
}
