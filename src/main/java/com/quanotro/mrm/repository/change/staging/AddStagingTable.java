package com.quanotro.mrm.repository.change.staging;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a staging table.
 */
public class AddStagingTable extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
