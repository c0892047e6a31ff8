package com.quanotro.mrm.match;

/**
 * A node of the match pipeline. As a record to search it holds the record's rowid, its match data
 * and the search ranges of its key. As a range it holds the range (its low key followed by its high
 * key, 8 characters each) and the records to match in it, walked with setfirst, getMatchNode and
 * setnext.
 */
public class RangerNode {

    private static final int KEY_LENGTH = 8;

    /** The ranges are cut into this many partitions of the distributed match. */
    private static final int PARTITIONS = 1000;

    private long rowid;

    private String data;

    private String[] ranges = new String[0];

    private String range;

    private MatchNode[] matchNodes;

    private int candidateCount;

    private int current;

    private long numFuzzyCandidatesInRange;

    public RangerNode(long rowid, String data) {
        this.rowid = rowid;
        this.data = data;
    }

    /**
     * A range with room for the records to match in it.
     */
    public RangerNode(String range, int maxNodes) {
        this.range = range;
        this.matchNodes = new MatchNode[maxNodes];
    }

    public long getRowid() {
        return rowid;
    }

    public String getData() {
        return data;
    }

    /**
     * Keeps the first count ranges.
     */
    public void setRanges(int count, String[] searchRanges) {
        ranges = new String[count];
        System.arraycopy(searchRanges, 0, ranges, 0, count);
    }

    /**
     * Keeps the first count ranges that fall in the partitions from startUOW to endUOW (of 0 to
     * 999), a range's partition following from its keys.
     */
    public void setPartitionRanges(int count, String[] searchRanges, int startUOW, int endUOW) {
        int kept = 0;
        String[] inPartition = new String[count];
        for (int i = 0; i < count; i++) {
            int partition = Math.floorMod(searchRanges[i].hashCode(), PARTITIONS);
            if (partition >= startUOW && partition <= endUOW) {
                inPartition[kept++] = searchRanges[i];
            }
        }
        setRanges(kept, inPartition);
    }

    public int getnumberOfRanges() {
        return ranges.length;
    }

    public String[] getRanges() {
        return ranges;
    }

    public String getRange() {
        return range;
    }

    /**
     * @return the low key of the range
     */
    public String getfrom() {
        return range.substring(0, KEY_LENGTH);
    }

    /**
     * @return the high key of the range
     */
    public String getto() {
        return range.substring(KEY_LENGTH);
    }

    /**
     * Puts a record to match in the range at the index, the count of records being the index plus one.
     */
    public void addMatchNode(long rowidObject, String matchData, int index) {
        matchNodes[index] = new MatchNode(rowidObject, matchData);
        candidateCount = index + 1;
    }

    public int getCandidateCount() {
        return candidateCount;
    }

    public MatchNode[] getMatchNodeArray() {
        return matchNodes;
    }

    public void setfirst() {
        current = 0;
    }

    public MatchNode getMatchNode() {
        return matchNodes[current];
    }

    /**
     * @return whether there is a next record, which becomes the current one
     */
    public boolean setnext() {
        return ++current < candidateCount;
    }

    public long getNumFuzzyCandidatesInRange() {
        return numFuzzyCandidatesInRange;
    }

    public void setNumFuzzyCandidatesInRange(long count) {
        numFuzzyCandidatesInRange = count;
    }
}
