package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.sif.message.QuanotroObjectType;

/**
 * The uid of a repository object: its type and its name.
 */
public class QuanotroUID {

    private final QuanotroObjectType type;

    private final String name;

    public QuanotroUID(QuanotroObjectType type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the uid as the repository writes it: the type, a dot, then the name
     */
    @Override
    public String toString() {
        return type.makeUid(name);
    }
}
