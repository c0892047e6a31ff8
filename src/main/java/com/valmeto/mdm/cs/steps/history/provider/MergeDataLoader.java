package com.valmeto.mdm.cs.steps.history.provider;

import com.valmeto.mdm.cs.steps.event.ChangeType;

/**
 * Loads the events of merges and unmerges from the cross-reference history (C_..._HXRF): a
 * cross reference that moved from one record to another since its previous history row. A move
 * away from the record it came from (ORIG_ROWID_OBJECT) is a merge of the record it left (the
 * source) into the record it went to (the target); a move back to it is an unmerge of the record
 * it went to (the source) out of the record it left (the target).
 */
public abstract class MergeDataLoader extends BoDataLoader {

    private final ChangeType eventType;

    private final boolean merge;

    private final boolean asTarget;

    MergeDataLoader(ChangeType eventType, boolean merge, boolean asTarget) {
        this.eventType = eventType;
        this.merge = merge;
        this.asTarget = asTarget;
    }

    @Override
    protected String getHistorySource(String table, String[] columns) {
        // the record of the event is the one the cross reference went to for the target of a
        // merge and the source of an unmerge, else the one it left
        String record = merge == asTarget ? "H" : "P";
        StringBuilder sql = new StringBuilder("SELECT ").append(record).append(".ROWID_OBJECT AS ROWID_OBJECT, H.")
                .append(HIST_CREATE_DATE).append(", H.").append(UPDATED_BY);
        for (String column : columns) {
            if (!ROWID_OBJECT.equals(column) && !HIST_CREATE_DATE.equals(column) && !UPDATED_BY.equals(column)) {
                sql.append(", H.").append(column);
            }
        }
        sql.append(" FROM ").append(table).append("_HXRF H JOIN ").append(table)
                .append("_HXRF P ON P.ROWID_XREF = H.ROWID_XREF AND P.HIST_CREATE_DATE = (SELECT MAX(Q.HIST_CREATE_DATE) FROM ")
                .append(table).append("_HXRF Q WHERE Q.ROWID_XREF = H.ROWID_XREF AND Q.HIST_CREATE_DATE < H.HIST_CREATE_DATE)")
                .append(" WHERE P.ROWID_OBJECT <> H.ROWID_OBJECT AND H.ROWID_OBJECT ")
                .append(merge ? "<>" : "=").append(" H.ORIG_ROWID_OBJECT");
        return sql.toString();
    }

    @Override
    protected ChangeType getEventType() {
        return eventType;
    }

    /**
     * The merges of the records into others.
     */
    public static class MergeAsSourceDataLoader extends MergeDataLoader {
        public MergeAsSourceDataLoader() {
            super(ChangeType.MERGE_AS_SOURCE, true, false);
        }
    }

    /**
     * The merges of others into the records.
     */
    public static class MergeAsTargetDataLoader extends MergeDataLoader {
        public MergeAsTargetDataLoader() {
            super(ChangeType.MERGE_AS_TARGET, true, true);
        }
    }

    /**
     * The unmerges of the records out of others.
     */
    public static class UnmergeAsSourceDataLoader extends MergeDataLoader {
        public UnmergeAsSourceDataLoader() {
            super(ChangeType.UNMERGE_AS_SOURCE, false, false);
        }
    }

    /**
     * The unmerges of others out of the records.
     */
    public static class UnmergeAsTargetDataLoader extends MergeDataLoader {
        public UnmergeAsTargetDataLoader() {
            super(ChangeType.UNMERGE_AS_TARGET, false, true);
        }
    }
}
