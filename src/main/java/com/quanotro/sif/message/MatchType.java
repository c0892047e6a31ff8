package com.quanotro.sif.message;

/**
 * What a match search does with the records its search ranges find: NONE returns them as found,
 * BOTH only those that the exact and fuzzy rules of its match rule set accept, with their rule
 * and score.
 */
public enum MatchType {
    NONE,
    BOTH
}
