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

    public QuanotroObjectType getType() {
        return type;
    }

    /**
     * @return the segment at the index of the name split at each '|', such as "NAME" at 1 of
     *         "C_PARTY|NAME"; null when the name has fewer segments
     */
    public String getNameSegment(int index) {
        String[] segments = name.split("\\|", -1);
        return index < segments.length ? segments[index] : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QuanotroUID)) {
            return false;
        }
        QuanotroUID other = (QuanotroUID) obj;
        return type == other.type && java.util.Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(type, name);
    }
}
