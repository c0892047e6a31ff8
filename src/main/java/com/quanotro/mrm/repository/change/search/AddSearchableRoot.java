/*
 * Declares the change that adds a searchable root, and its constructor fixes the object type to
 * SEARCHABLE_CO.
 */
package com.quanotro.mrm.repository.change.search;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a searchable root.
 */
public class AddSearchableRoot extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddSearchableRoot() {
        super(QuanotroObjectType.SEARCHABLE_CO);
    }
}
