package com.quanotro.mrm.repository.change.landing;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a landing table.
 */
public class AddLandingTable extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
