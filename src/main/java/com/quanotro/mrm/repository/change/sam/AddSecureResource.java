package com.quanotro.mrm.repository.change.sam;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a secure resource.
 */
public class AddSecureResource extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
