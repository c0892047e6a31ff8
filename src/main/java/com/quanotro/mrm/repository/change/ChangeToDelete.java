package com.quanotro.mrm.repository.change;

import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that deletes the object of its id.
 */
public abstract class ChangeToDelete extends BasicChange {

    private static final long serialVersionUID = 1L;

    protected ChangeToDelete() {
        this(null);
    }

    protected ChangeToDelete(QuanotroObjectType objectType) {
        super(objectType);
    }
}
