package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToModify;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that sets properties of a CO root.
 */
public class ModifyCORoot extends ChangeToModify {

    private static final long serialVersionUID = 1L;

    public ModifyCORoot() {
        super(QuanotroObjectType.CO_ROOT);
    }
}
