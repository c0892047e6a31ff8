package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a db resource bundle.
 */
public class AddDbResourceBundle extends ChangeToAdd {

    private static final long serialVersionUID = 1L;
}
