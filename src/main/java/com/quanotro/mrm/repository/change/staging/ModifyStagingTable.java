package com.quanotro.mrm.repository.change.staging;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a staging table.
 */
public class ModifyStagingTable extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
