package com.quanotro.mrm.match;

import java.util.List;

/**
 * A match rule: its number in its rule set, its rowid, whether it compares its columns exactly
 * only, whether its pairs are merged automatically and whether it matches one way only, and the
 * match columns it compares.
 */
public class Rule {

    private final String ruleRowid;

    private final int ruleNumber;

    private final boolean exact;

    private final boolean autoMerge;

    private final boolean asymmetrical;

    private final List<RuleNode> nodes;

    public Rule(String ruleRowid, int ruleNumber, boolean exact, boolean autoMerge, boolean asymmetrical,
            List<RuleNode> nodes) {
        this.ruleRowid = ruleRowid;
        this.ruleNumber = ruleNumber;
        this.exact = exact;
        this.autoMerge = autoMerge;
        this.asymmetrical = asymmetrical;
        this.nodes = nodes;
    }

    public String getRuleRowID() {
        return ruleRowid;
    }

    public int getRuleNumber() {
        return ruleNumber;
    }

    public boolean isExact() {
        return exact;
    }

    public boolean isAutoMerge() {
        return autoMerge;
    }

    public boolean isAsymetrical() {
        return asymmetrical;
    }

    public int getNumberOfNodesInRule() {
        return nodes.size();
    }

    public RuleNode getNode(int index) {
        return nodes.get(index);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("Rule ").append(ruleNumber).append(" (").append(ruleRowid.trim())
                .append(exact ? ", exact" : ", fuzzy").append(autoMerge ? ", automerge" : "").append("):");
        for (RuleNode node : nodes) {
            text.append(' ').append(node.getMatchColumnName());
        }
        return text.toString();
    }
}
