/*
 * Removes a CV output under the TRANSFORMATION type, which DeleteCVInput also uses, so only the
 * class tells this removal apart from that one.
 */
package com.quanotro.mrm.repository.change.coview.transform;

import com.quanotro.mrm.repository.change.ChangeToDelete;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that deletes a CV output.
 */
public class DeleteCVOutput extends ChangeToDelete {

    private static final long serialVersionUID = 1L;

    public DeleteCVOutput() {
        super(QuanotroObjectType.TRANSFORMATION);
    }
}
