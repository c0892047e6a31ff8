package com.quanotro.mrm.repository.change.landing;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a landing table column.
 */
public class ModifyLandingTableColumn extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
