package com.quanotro.mrm.repository.change.bo.index;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds an index.
 */
public class AddIndex extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
