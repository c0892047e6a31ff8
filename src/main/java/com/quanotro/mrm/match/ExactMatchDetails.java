package com.quanotro.mrm.match;

/**
 * The SQL of an exact match rule: the select of its columns, the select of the queued records with
 * their consolidation indicator, the start of the grouping select, and the tables they read.
 */
public class ExactMatchDetails {

    private final Rule rule;

    private final String selectString;

    private final String consolidationString;

    private final String groupStart;

    private final int tableCount;

    private final ExactMatchTable[] tables;

    public ExactMatchDetails(Rule rule, String selectString, String consolidationString, String groupStart,
            int tableCount, ExactMatchTable[] tables) {
        this.rule = rule;
        this.selectString = selectString;
        this.consolidationString = consolidationString;
        this.groupStart = groupStart;
        this.tableCount = tableCount;
        this.tables = tables;
    }
}
