package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a CO root.
 */
public class AddCORoot extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddCORoot() {
        super(QuanotroObjectType.CO_ROOT);
    }
}
