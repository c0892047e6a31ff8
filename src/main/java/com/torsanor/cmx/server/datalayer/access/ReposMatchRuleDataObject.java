package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_MATCH_RULE: a match rule of a match rule set.
 */
public class ReposMatchRuleDataObject extends AbstractDataObject {

    public ReposMatchRuleDataObject() {
        super("ROWID_MATCH_RULE");
    }

    public String getMatchSetRowId() {
        return getString("ROWID_MATCH_SET");
    }
}
