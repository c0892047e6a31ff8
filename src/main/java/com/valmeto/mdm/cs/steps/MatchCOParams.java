/*
 * Carries the inputs of a match request: the fuzzy filter list, an optional match rule set name
 * and optional match column names.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.FuzzyFilterList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

public class MatchCOParams extends AbstractListCOParams {
    private FuzzyFilterList fuzzyFilterList;
    private String matchRuleSet;
    /** List of match columns */
    private Collection<String> matchColumns;

    public FuzzyFilterList getFuzzyFilterList() {
        return fuzzyFilterList;
    }

    public void setFuzzyFilterList(FuzzyFilterList fuzzyFilterList) {
        this.fuzzyFilterList = fuzzyFilterList;
    }

    public String getMatchRuleSet() {
        return matchRuleSet;
    }

    public void setMatchRuleSet(String matchRuleSet) {
        this.matchRuleSet = matchRuleSet;
    }

    public Collection<String> getMatchColumns() {
        return matchColumns;
    }

    public void setMatchColumns(Collection<String> matchColumns) {
        this.matchColumns = matchColumns;
    }

    /**
     * Splits the text on commas without trimming, so "a, b" yields "a" and " b". An empty string
     * yields one empty entry, and null yields an empty list rather than null.
     */
    public void setMatchColumns(String list) {
        this.matchColumns = new ArrayList<>();
        Optional.ofNullable(list)
            .map(s -> s.split(","))
            .map(Arrays::asList)
            .ifPresent(this.matchColumns::addAll);
    }
}
