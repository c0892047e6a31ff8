/*
 * Gives the add change the CO_HIERARCHY type, which is distinct from CO_HIERARCHY_RELATIONSHIP
 * used by the hierarchy-relationship changes.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a CO hierarchy.
 */
public class AddCOHierarchy extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddCOHierarchy() {
        super(QuanotroObjectType.CO_HIERARCHY);
    }
}
