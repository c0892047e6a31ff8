package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a CO config.
 */
public class AddCOConfig extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddCOConfig() {
        super(QuanotroObjectType.CO_CONFIGURATION);
    }
}
