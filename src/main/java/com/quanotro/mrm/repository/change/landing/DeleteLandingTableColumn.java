package com.quanotro.mrm.repository.change.landing;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a landing table column.
 */
public class DeleteLandingTableColumn extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
