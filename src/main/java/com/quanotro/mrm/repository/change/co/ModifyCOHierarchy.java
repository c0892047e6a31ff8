package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToModify;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that sets properties of a CO hierarchy.
 */
public class ModifyCOHierarchy extends ChangeToModify {

    private static final long serialVersionUID = 1L;

    public ModifyCOHierarchy() {
        super(QuanotroObjectType.CO_HIERARCHY);
    }
}
