package com.quanotro.sif.message.mrm;

/**
 * The answer to a SearchMatchRequest: the matching records, each with the fields RULESET_NAME,
 * RULE_NUMBER and MATCH_SCORE.
 */
public class SearchMatchResponse extends SearchResponseBase {

    private static final long serialVersionUID = 1L;
}
