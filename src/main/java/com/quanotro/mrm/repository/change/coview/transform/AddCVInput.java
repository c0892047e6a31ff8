/*
 * Adds a CV input under the TRANSFORMATION type, which the CV output changes share, so only the
 * class tells an input from an output.
 */
package com.quanotro.mrm.repository.change.coview.transform;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a CV input.
 */
public class AddCVInput extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddCVInput() {
        super(QuanotroObjectType.TRANSFORMATION);
    }
}
