package com.quanotro.mrm.match;

import java.util.Map;

/**
 * A match column of a match rule, with how the matching library compares it: its purpose and
 * match level, the geocode radius, the weight adjustment, further options and the absolute weights
 * of match weight tuning; and how it is compared exactly: whether its values must differ (anti
 * match), whether an empty value matches (0 never, 1 another empty value, 2 any value), and the
 * segment values that limit the records compared (the records on both sides, or with segment match
 * all only the records searched for).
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

    private final boolean antiMatch;

    private final int nullMatchInd;

    private final String[] segmentValues;

    private final boolean segMatchFull;

    public RuleNode(String matchColumnName, int matchColumnDepth, String matchPurpose, String matchLevel,
            Integer geocodeRadius, String adjustWeight, String matchOptions, Map<String, String> absoluteWeightsMap,
            boolean antiMatch, int nullMatchInd, String[] segmentValues, boolean segMatchFull) {
        this.matchColumnName = matchColumnName;
        this.matchColumnDepth = matchColumnDepth;
        this.matchPurpose = matchPurpose;
        this.matchLevel = matchLevel;
        this.geocodeRadius = geocodeRadius;
        this.adjustWeight = adjustWeight;
        this.matchOptions = matchOptions;
        this.absoluteWeightsMap = absoluteWeightsMap;
        this.antiMatch = antiMatch;
        this.nullMatchInd = nullMatchInd;
        this.segmentValues = segmentValues;
        this.segMatchFull = segMatchFull;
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

    public boolean getAntiMatchInd() {
        return antiMatch;
    }

    public int getNullMatchInd() {
        return nullMatchInd;
    }

    public int getNumberofSegments() {
        return segmentValues.length;
    }

    public String[] getMatchSegmentValues() {
        return segmentValues;
    }

    public boolean isSegMatchFull() {
        return segMatchFull;
    }
}
