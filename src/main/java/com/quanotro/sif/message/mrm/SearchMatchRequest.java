package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.MatchType;
import com.quanotro.sif.message.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the records of a base object that match the given records: the values of its records
 * to match (one record per table, fields by column name) give the search ranges of its match key,
 * and the records of the base object whose keys lie in them are scored by the rules of the match
 * rule set; only the active records, and the pending ones when asked, that meet the filter
 * criteria come back, with their rule set name, rule number and score, the best first.
 */
public class SearchMatchRequest extends SearchRequestBase {

    private static final long serialVersionUID = 1L;

    private List<Record> recordsToMatch = new ArrayList<>();

    private boolean includePending;

    private MatchType matchType = MatchType.NONE;

    private String matchRuleSetUid;

    private final List<String> matchColumnUids = new ArrayList<>();

    public List<Record> getRecordsToMatch() {
        return recordsToMatch;
    }

    public void setRecordsToMatch(List<Record> recordsToMatch) {
        this.recordsToMatch = recordsToMatch == null ? new ArrayList<>() : recordsToMatch;
    }

    public boolean isIncludePending() {
        return includePending;
    }

    public void setIncludePending(boolean includePending) {
        this.includePending = includePending;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }

    /**
     * @return the uid of the match rule set, MATCH_RULE_SET.&lt;table&gt;|&lt;name&gt;; null for
     *         the default rule set
     */
    public String getMatchRuleSetUid() {
        return matchRuleSetUid;
    }

    public void setMatchRuleSetUid(String matchRuleSetUid) {
        this.matchRuleSetUid = matchRuleSetUid;
    }

    /**
     * @return the match columns whose values the records to match give directly, by name
     */
    public List<String> getMatchColumnUids() {
        return matchColumnUids;
    }

    public void addMatchColumnUid(String matchColumnUid) {
        matchColumnUids.add(matchColumnUid);
    }
}
