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

    public Integer getRuleNumber() {
        return getInteger("RULE_NO");
    }

    public Integer getExactRuleIndicator() {
        return getInteger("EXACT_RULE_IND");
    }

    public Integer getAutomergeIndicator() {
        return getInteger("AUTOMERGE_IND");
    }

    public Integer getAsymmetricIndicator() {
        return getInteger("ASYMMETRIC_IND");
    }

    /**
     * @return the matching library's purpose of the rule's fuzzy columns, such as Person_Name
     */
    public String getMatchPurpose() {
        return getString("MATCH_PURPOSE");
    }

    /**
     * @return Conservative, Typical or Loose
     */
    public String getMatchLevel() {
        return getString("MATCH_LEVEL");
    }
}
