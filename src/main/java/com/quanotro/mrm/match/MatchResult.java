package com.quanotro.mrm.match;

import java.util.Map;

/**
 * The outcome of matching two records: whether they match, their score, the number of the rule
 * that matched them (0 for none) and whether that rule merges automatically (1) or not (0).
 */
public class MatchResult {

    private boolean decision;

    private short score;

    private int ruleNumber;

    private int autoMergeFlag;

    public boolean isDecision() {
        return decision;
    }

    public void setDecision(boolean decision) {
        this.decision = decision;
    }

    public short getScore() {
        return score;
    }

    public void setScore(short score) {
        this.score = score;
    }

    public int getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(int ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public int getAutoMergeFlag() {
        return autoMergeFlag;
    }

    public void setAutoMergeFlag(int autoMergeFlag) {
        this.autoMergeFlag = autoMergeFlag;
    }

    /**
     * Keeps the match of a record: the first one found, or a later one with a higher score.
     */
    public static void addNewMatch(Map<String, MatchResult> matches, String rowid, MatchResult match) {
        MatchResult kept = matches.get(rowid);
        if (kept == null || match.getScore() > kept.getScore()) {
            matches.put(rowid, match);
        }
    }

    @Override
    public String toString() {
        return "decision " + decision + ", score " + score + ", rule " + ruleNumber;
    }
}
