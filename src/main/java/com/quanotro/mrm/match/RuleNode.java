package com.quanotro.mrm.match;

import java.util.Map;

/**
 * A match column of a match rule, with how the matching library compares it: its purpose and
 * match level, the geocode radius, the weight adjustment, further options and the absolute weights
 * of match weight tuning.
 */
public class RuleNode {

    private final String matchColumnName;

    private final int matchColumnDepth;

    private final String matchPurpose;

    private final String matchLevel;

    private final Integer geocodeRadius;

    private final String adjustWeight;

    private final String matchOptions;

    private final Map<String, String> absoluteWeightsMap;

    public RuleNode(String matchColumnName, int matchColumnDepth, String matchPurpose, String matchLevel,
            Integer geocodeRadius, String adjustWeight, String matchOptions, Map<String, String> absoluteWeightsMap) {
        this.matchColumnName = matchColumnName;
        this.matchColumnDepth = matchColumnDepth;
        this.matchPurpose = matchPurpose;
        this.matchLevel = matchLevel;
        this.geocodeRadius = geocodeRadius;
        this.adjustWeight = adjustWeight;
        this.matchOptions = matchOptions;
        this.absoluteWeightsMap = absoluteWeightsMap;
    }

    public String getMatchColumnName() {
        return matchColumnName;
    }

    public int getMatchColumnDepth() {
        return matchColumnDepth;
    }

    public String getSSAMatchPurpose() {
        return matchPurpose;
    }

    public String getSSAMatchLevel() {
        return matchLevel;
    }

    public Integer getSSAGeocodeRadius() {
        return geocodeRadius;
    }

    public String getSSAAdjustWeight() {
        return adjustWeight;
    }

    public String getMatchOptions() {
        return matchOptions;
    }

    public Map<String, String> getAbsoluteWeightsMap() {
        return absoluteWeightsMap;
    }
}
