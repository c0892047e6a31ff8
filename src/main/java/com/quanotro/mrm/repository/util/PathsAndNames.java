package com.quanotro.mrm.repository.util;

/**
 * One node of a group seen from both sides of its mapping: the prefix of the node's fields on the
 * view (or XML) side, and the prefix of its fields on the CO side, both relative to the group.
 */
public class PathsAndNames {

    private final String namePrefix;

    private final String coFieldPrefix;

    /**
     * @param namePrefix the node's path on the view side followed by a dot, empty for the group's
     *        own node
     * @param coFieldPrefix the node's path on the CO side followed by a dot, empty for the group's
     *        own node
     */
    public PathsAndNames(String namePrefix, String coFieldPrefix) {
        this.namePrefix = namePrefix;
        this.coFieldPrefix = coFieldPrefix;
    }

    /**
     * @return the path of the node's field on the view side
     */
    public String getName(String field) {
        return namePrefix + field;
    }

    /**
     * @return the path of the node's field on the CO side
     */
    public String getCoField(String field) {
        return coFieldPrefix + field;
    }
}
