package com.quanotro.mrm.repository.change.global;

import com.quanotro.mrm.repository.change.ChangeToModify;

/**
 * A change that sets properties of a match population.
 */
public class ModifyMatchPopulation extends ChangeToModify {

    private static final long serialVersionUID = 1L;
}
