/*
 * Gives the add change the COMPONENT_INSTANCE type, which the modify and delete changes for
 * component instances share; it holds no state of its own.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a component instance.
 */
public class AddComponentInstance extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddComponentInstance() {
        super(QuanotroObjectType.COMPONENT_INSTANCE);
    }
}
