/*
 * Sets the object type of a component-instance removal to COMPONENT_INSTANCE at construction.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToDelete;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that deletes a component instance.
 */
public class DeleteComponentInstance extends ChangeToDelete {

    /**
     * Changing this value makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    public DeleteComponentInstance() {
        super(QuanotroObjectType.COMPONENT_INSTANCE);
    }
}
