package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_MATCH_RULE_COMP: a component of a match rule: one match column the rule
 * compares.
 */
public class ReposMatchRuleComponentDataObject extends AbstractDataObject {

    public ReposMatchRuleComponentDataObject() {
        super("ROWID_MATCH_RULE_COMP");
    }

    public String getMatchRuleRowId() {
        return getString("ROWID_MATCH_RULE");
    }

    public String getMatchColumnRowId() {
        return getString("ROWID_MATCH_COLUMN");
    }
}
