package com.quanotro.mrm.repository.change.trust;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a system.
 */
public class AddSystem extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
