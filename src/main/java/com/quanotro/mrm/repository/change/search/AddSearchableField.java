/*
 * Declares the change that adds a searchable field, and its constructor fixes the object type to
 * SEARCHABLE_FIELD.
 */
package com.quanotro.mrm.repository.change.search;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a searchable field.
 */
public class AddSearchableField extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddSearchableField() {
        super(QuanotroObjectType.SEARCHABLE_FIELD);
    }
}
