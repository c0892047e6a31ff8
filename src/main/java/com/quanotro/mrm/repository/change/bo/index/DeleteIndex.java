package com.quanotro.mrm.repository.change.bo.index;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes an index.
 */
public class DeleteIndex extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
