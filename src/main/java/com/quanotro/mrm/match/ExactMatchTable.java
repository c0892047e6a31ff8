package com.quanotro.mrm.match;

import java.util.HashMap;

/**
 * A table an exact match rule reads: its depth, the rule's columns on it, and how it joins the
 * table it is joined to. A table merged into a deeper table that descends from it hands that table
 * its columns and is no longer read itself.
 */
public class ExactMatchTable implements Comparable<ExactMatchTable> {

    private final String tableName;

    private final int depth;

    private final HashMap<String, RuleNode> ruleNodeMap = new HashMap<>();

    private boolean mergedTo;

    private String parentTable;

    private String joinColName;

    private boolean innerJoin;

    public ExactMatchTable(String tableName, int depth, String columnName, RuleNode ruleNode) {
        this.tableName = tableName;
        this.depth = depth;
        addColumn(columnName, ruleNode);
    }

    public void addColumn(String columnName, RuleNode ruleNode) {
        ruleNodeMap.put(columnName, ruleNode);
    }

    public String getTableName() {
        return tableName;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Takes the columns of the lower table, which is no longer read.
     */
    public void merge(ExactMatchTable lowTable) {
        ruleNodeMap.putAll(lowTable.ruleNodeMap);
        lowTable.mergedTo = true;
    }

    public boolean hasBeenMergedTo() {
        return mergedTo;
    }

    public boolean isInUse() {
        return !mergedTo;
    }

    /**
     * @return the rule's columns on the table, by name
     */
    public HashMap<String, RuleNode> getRuleNodeMap() {
        return ruleNodeMap;
    }

    public void addJoin(String parentTable, String joinColName, boolean innerJoin) {
        this.parentTable = parentTable;
        this.joinColName = joinColName;
        this.innerJoin = innerJoin;
    }

    public String getParentTable() {
        return parentTable;
    }

    public String getJoinColName() {
        return joinColName;
    }

    public boolean isInnerJoin() {
        return innerJoin;
    }

    /**
     * Shallower tables come first.
     */
    @Override
    public int compareTo(ExactMatchTable other) {
        return Integer.compare(depth, other.depth);
    }
}
