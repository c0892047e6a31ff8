package com.quanotro.mrm.repository.change.landing;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a landing table.
 */
public class DeleteLandingTable extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
