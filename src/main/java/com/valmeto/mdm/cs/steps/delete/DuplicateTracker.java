package com.valmeto.mdm.cs.steps.delete;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the node and rowid pairs already taken, so that each is taken once.
 */
public class DuplicateTracker {

    private final Set<String> combinations = new HashSet<>();

    public boolean isCombinationAdded(String nodeName, String rowid1, String rowid2) {
        return combinations.contains(key(nodeName, rowid1, rowid2));
    }

    public void addCombination(String nodeName, String rowid1, String rowid2) {
        combinations.add(key(nodeName, rowid1, rowid2));
    }

    private static String key(String nodeName, String rowid1, String rowid2) {
        return nodeName + '\u0000' + rowid1 + '\u0000' + rowid2;
    }
}
