package com.quanotro.mrm.repository.change;

import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds an object with the given properties.
 */
public abstract class ChangeToAdd extends ChangeWithProperties {

    private static final long serialVersionUID = 1L;

    protected ChangeToAdd() {
        this(null);
    }

    protected ChangeToAdd(QuanotroObjectType objectType) {
        super(objectType);
    }
}
