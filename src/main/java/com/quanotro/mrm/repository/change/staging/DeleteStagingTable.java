package com.quanotro.mrm.repository.change.staging;

import com.quanotro.mrm.repository.change.ChangeToDelete;

/**
 * A change that deletes a staging table.
 */
public class DeleteStagingTable extends ChangeToDelete {

    private static final long serialVersionUID = 1L;
}
