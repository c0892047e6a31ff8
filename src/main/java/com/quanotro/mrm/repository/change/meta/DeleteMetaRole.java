package com.quanotro.mrm.repository.change.meta;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a meta role.
 */
public class DeleteMetaRole extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
