package com.quanotro.mrm.repository.change.meta;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a meta role.
 */
public class ModifyMetaRole extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
