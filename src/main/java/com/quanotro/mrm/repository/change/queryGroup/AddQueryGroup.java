package com.quanotro.mrm.repository.change.queryGroup;

import com.quanotro.mrm.repository.change.ChangeToAdd;

/**
 * A change that adds a query group.
 */
public class AddQueryGroup extends ChangeToAdd {

    private static final long serialVersionUID = 1L;

    /**
     * @return the name of the query group to add
     */
    public String getName() {
        return (String) getProperty("name");
    }
}
