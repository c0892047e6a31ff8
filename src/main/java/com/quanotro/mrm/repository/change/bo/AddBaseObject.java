/*
 * Fixes the change's object type to BASE_OBJECT through its no-argument constructor and adds no
 * fields or behaviour of its own.
 */
package com.quanotro.mrm.repository.change.bo;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a base object.
 */
public class AddBaseObject extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddBaseObject() {
        super(QuanotroObjectType.BASE_OBJECT);
    }
}
