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

    /**
     * @return whether an empty value matches: 0 never, 1 another empty value, 2 any value
     */
    public Integer getNullMatchIndicator() {
        return getInteger("NULL_MATCH_IND");
    }

    /**
     * @return 1 when the values must differ
     */
    public Integer getNonEqualIndicator() {
        return getInteger("NON_EQUAL_IND");
    }

    /**
     * @return the segment values, comma-separated, that limit the records compared; null for none
     */
    public String getSegmentMatchValues() {
        return getString("SEGMENT_MATCH_VALUES");
    }

    /**
     * @return 1 when only the records searched for are limited to the segment values
     */
    public Integer getSegmentMatchAllIndicator() {
        return getInteger("SEGMENT_MATCH_ALL_IND");
    }
}
