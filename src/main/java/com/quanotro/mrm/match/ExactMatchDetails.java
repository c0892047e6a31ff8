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

    public Rule getRule() {
        return rule;
    }

    /**
     * @return the select of the rowid and the rule's columns of the records
     */
    public String getSelectStmt() {
        return selectString;
    }

    /**
     * @return the select of the queued records' rowid, consolidation indicator and rule's columns
     */
    public String getConsolidationStmt() {
        return consolidationString;
    }

    /**
     * @return the select of the queued records grouped by the rule's columns, each group by its
     *         lowest rowid (GROUP_ID), without its GROUP BY clause
     */
    public String getGroupConsolidationStmt() {
        return groupStart;
    }

    public int getNumberOfTables() {
        return tableCount;
    }

    /**
     * @return the tables read, getNumberOfTables of them, then nulls
     */
    public ExactMatchTable[] getTableArray() {
        return tables;
    }
}
