package com.quanotro.mrm.repository.change.coview;

import com.quanotro.mrm.repository.change.ChangeToAdd;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that adds a view root.
 */
public class AddViewRoot extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    public AddViewRoot() {
        super(QuanotroObjectType.VIEW_NODE);
    }
}
