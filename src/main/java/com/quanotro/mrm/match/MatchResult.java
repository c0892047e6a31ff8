package com.quanotro.mrm.match;

/**
 * The outcome of matching two records: whether they match and their score.
 */
public class MatchResult {

    private boolean decision;

    private short score;

    public void setDecision(boolean decision) {
        this.decision = decision;
    }

    public void setScore(short score) {
        this.score = score;
    }
}
