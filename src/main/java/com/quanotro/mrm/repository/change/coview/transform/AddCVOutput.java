/*
 * Adds a CV output under the TRANSFORMATION type it shares with AddCVInput, so code must look at
 * the class to tell the two apart.
 */
package com.quanotro.mrm.repository.change.coview.transform;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a CV output.
 */
public class AddCVOutput extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddCVOutput() {
        super(QuanotroObjectType.TRANSFORMATION);
    }
}
