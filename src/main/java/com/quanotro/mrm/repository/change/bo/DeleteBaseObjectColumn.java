package com.quanotro.mrm.repository.change.bo;

import com.quanotro.mrm.repository.change.ChangeToDelete;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that deletes a base object column.
 */
public class DeleteBaseObjectColumn extends ChangeToDelete {

    private static final long serialVersionUID = 1L;

    public DeleteBaseObjectColumn() {
        super(QuanotroObjectType.COLUMN);
    }
}
