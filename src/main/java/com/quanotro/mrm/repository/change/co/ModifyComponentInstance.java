package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToModify;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that sets properties of a component instance.
 */
public class ModifyComponentInstance extends ChangeToModify {

    private static final long serialVersionUID = 1L;

    public ModifyComponentInstance() {
        super(QuanotroObjectType.COMPONENT_INSTANCE);
    }
}
