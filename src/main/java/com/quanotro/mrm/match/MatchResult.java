package com.quanotro.mrm.match;

/**
 * The outcome of matching two records: whether they match, their score, and the number of the rule
 * that matched them (0 when none did).
 */
public class MatchResult {

    private boolean decision;

    private short score;

    private int ruleNumber;

    public void setDecision(boolean decision) {
        this.decision = decision;
    }

    public boolean isDecision() {
        return decision;
    }

    public void setScore(short score) {
        this.score = score;
    }

    public short getScore() {
        return score;
    }

    public void setRuleNumber(int ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public int getRuleNumber() {
        return ruleNumber;
    }
}
