package com.quanotro.mrm.repository.change.bo.index;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of an index.
 */
public class ModifyIndex extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
