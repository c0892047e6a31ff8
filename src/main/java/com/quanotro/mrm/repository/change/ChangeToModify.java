package com.quanotro.mrm.repository.change;

import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that sets the given properties of an existing object; the others keep their values.
 */
public abstract class ChangeToModify extends ChangeWithProperties {

    private static final long serialVersionUID = 1L;

    protected ChangeToModify() {
        this(null);
    }

    protected ChangeToModify(QuanotroObjectType objectType) {
        super(objectType);
    }
}
