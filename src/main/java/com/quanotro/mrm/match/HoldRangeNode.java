package com.quanotro.mrm.match;

/**
 * A range of match keys whose records are moved to hold, ordered by its low key, then its high
 * key. A node without keys marks the end of a worker's ranges.
 */
public class HoldRangeNode implements Comparable<HoldRangeNode> {

    private final String fromKey;

    private final String toKey;

    /**
     * The end marker.
     */
    public HoldRangeNode() {
        this(null, null);
    }

    public HoldRangeNode(String fromKey, String toKey) {
        this.fromKey = fromKey;
        this.toKey = toKey;
    }

    public boolean shutdown() {
        return fromKey == null;
    }

    public String getFromKey() {
        return fromKey;
    }

    public String getToKey() {
        return toKey;
    }

    @Override
    public int compareTo(HoldRangeNode other) {
        int from = fromKey.compareTo(other.fromKey);
        return from != 0 ? from : toKey.compareTo(other.toKey);
    }
}
