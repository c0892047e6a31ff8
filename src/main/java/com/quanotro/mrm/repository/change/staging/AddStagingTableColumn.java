package com.quanotro.mrm.repository.change.staging;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a staging table column.
 */
public class AddStagingTableColumn extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
