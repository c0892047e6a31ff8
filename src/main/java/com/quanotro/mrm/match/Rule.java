package com.quanotro.mrm.match;

import java.util.List;

/**
 * A match rule: the match columns it compares.
 */
public class Rule {

    private final List<RuleNode> nodes;

    public Rule(List<RuleNode> nodes) {
        this.nodes = nodes;
    }

    public int getNumberOfNodesInRule() {
        return nodes.size();
    }

    public RuleNode getNode(int index) {
        return nodes.get(index);
    }
}
