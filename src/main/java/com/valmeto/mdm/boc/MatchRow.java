package com.valmeto.mdm.boc;

import com.torsanor.cmx.server.datalayer.access.AbstractDataObject;

/**
 * A row of a base object's match table (_MTCH): a record, the record it matched, the rule that
 * matched them with its score, and whether the pair is merged automatically. A row made with no
 * values tells the consumer of a queue of rows that no more follow.
 */
public class MatchRow extends AbstractDataObject {

    private static final long serialVersionUID = 1L;

    private char fieldSeparator;

    public MatchRow() {
        super("ROWID_OBJECT");
    }

    /**
     * @param fieldSeparator what separates the values of the row when it is written as a line of a
     *        load file
     */
    public MatchRow(long rowId, long rowIdMatched, String rowIdMatchRule, int matchScore, boolean auto,
            char fieldSeparator) {
        this();
        set("ROWID_OBJECT", String.valueOf(rowId));
        set("ROWID_OBJECT_MATCHED", String.valueOf(rowIdMatched));
        set("ROWID_MATCH_RULE", rowIdMatchRule);
        set("MATCH_SCORE", (short) matchScore);
        set("AUTOMERGE_IND", auto ? 1 : 0);
        this.fieldSeparator = fieldSeparator;
    }

    @Override
    public String getString(String column) {
        return super.getString(column);
    }

    public long getrowId() {
        return Long.parseLong(getString("ROWID_OBJECT").trim());
    }

    public long getrowIdMatched() {
        return Long.parseLong(getString("ROWID_OBJECT_MATCHED").trim());
    }

    public String getRowIdMatchRule() {
        return getString("ROWID_MATCH_RULE");
    }

    /**
     * @return the score of the match, 0 when there is none
     */
    public short getMatchScore() {
        Integer score = getInteger("MATCH_SCORE");
        return score == null ? 0 : score.shortValue();
    }

    public boolean isAuto() {
        Integer auto = getInteger("AUTOMERGE_IND");
        return auto != null && auto == 1;
    }

    /**
     * @return the row as a line of a load file: record, matched record, rule, score and automerge
     *         indicator, separated by the field separator
     */
    @Override
    public String toString() {
        return String.valueOf(get("ROWID_OBJECT")) + fieldSeparator + get("ROWID_OBJECT_MATCHED") + fieldSeparator
                + get("ROWID_MATCH_RULE") + fieldSeparator + getMatchScore() + fieldSeparator + (isAuto() ? 1 : 0);
    }
}
