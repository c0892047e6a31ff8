package com.quanotro.mrm.repository.change.staging;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a staging table column.
 */
public class ModifyStagingTableColumn extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
