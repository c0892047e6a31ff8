package com.quanotro.mrm.repository.change.bo;

import com.quanotro.mrm.repository.change.ChangeToModify;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that sets properties of a base object column.
 */
public class ModifyBaseObjectColumn extends ChangeToModify {

    private static final long serialVersionUID = 1L;

    public ModifyBaseObjectColumn() {
        super(QuanotroObjectType.COLUMN);
    }
}
