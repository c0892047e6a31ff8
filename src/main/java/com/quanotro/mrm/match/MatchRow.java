package com.quanotro.mrm.match;

/**
 * A row of a base object's match table as the ranger workers hand it to the match gatherer; the
 * row made with no values marks the end of a worker's matches.
 */
public class MatchRow extends com.valmeto.mdm.boc.MatchRow {

    private static final long serialVersionUID = 1L;

    public MatchRow() {
    }

    public MatchRow(long rowId, long rowIdMatched, String rowIdMatchRule, short matchScore, boolean auto,
            char fieldSeparator) {
        super(rowId, rowIdMatched, rowIdMatchRule, matchScore, auto, fieldSeparator);
    }
}
