package com.quanotro.mrm.repository.change.bo.fk;

import com.quanotro.mrm.repository.change.ChangeToModify;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that sets properties of a foreign key.
 */
public class ModifyForeignKey extends ChangeToModify {

    private static final long serialVersionUID = 1L;

    public ModifyForeignKey() {
        super(QuanotroObjectType.RELATIONSHIP);
    }
}
