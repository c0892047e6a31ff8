package com.quanotro.mrm.repository.change.meta;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a meta role.
 */
public class AddMetaRole extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
