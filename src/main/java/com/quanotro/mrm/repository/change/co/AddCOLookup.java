package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a CO lookup.
 */
public class AddCOLookup extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddCOLookup() {
        super(QuanotroObjectType.CO_LOOKUP);
    }
}
