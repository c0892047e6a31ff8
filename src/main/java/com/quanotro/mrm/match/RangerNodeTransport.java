package com.quanotro.mrm.match;

/**
 * A batch of ranger nodes handed between the threads of the match pipeline through their queues:
 * the producer's records to search, the workers' records with their ranges, and the sorter's
 * ranges with the records to match in them. An empty transport marks the end of a sender's work.
 */
public class RangerNodeTransport {

    private final RangerNode[] nodes;

    private int count;

    /** The next node getNextRangerNode returns. */
    private int next;

    /**
     * An empty transport: the end marker.
     */
    public RangerNodeTransport() {
        this(0);
    }

    public RangerNodeTransport(int capacity) {
        nodes = new RangerNode[capacity];
    }

    /**
     * Adds a record to search: its rowid and match data.
     */
    public void add(long rowid, String data) {
        add(new RangerNode(rowid, data));
    }

    public void add(RangerNode node) {
        nodes[count++] = node;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public boolean isFull() {
        return count == nodes.length;
    }

    public int getCount() {
        return count;
    }

    public RangerNode getRangerNode(int index) {
        return nodes[index];
    }

    public long getRowid(int index) {
        return nodes[index].getRowid();
    }

    public String getData(int index) {
        return nodes[index].getData();
    }

    /**
     * Starts getNextRangerNode from the first node again.
     */
    public void resetCount() {
        next = 0;
    }

    /**
     * @return the next node, or null when all were returned
     */
    public RangerNode getNextRangerNode() {
        return next < count ? nodes[next++] : null;
    }
}
