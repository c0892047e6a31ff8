package com.quanotro.mrm.repository.change.queryGroup;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a query group.
 */
public class DeleteQueryGroup extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
