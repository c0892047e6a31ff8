package com.quanotro.mrm.repository.beans.changes;

import java.io.Serializable;

/**
 * One change of a change list. Its change id names the kind of change; it is the element name of
 * the change in change-list XML and the key by which the change list runner finds its execution.
 */
public abstract class Change implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @return the class name with its first letter in lower case, for example "addCORoot"
     */
    public String getChangeId() {
        String name = getClass().getSimpleName();
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
