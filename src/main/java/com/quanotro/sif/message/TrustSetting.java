package com.quanotro.sif.message;

import java.io.Serializable;

/**
 * Trust settings of a value: the trust it starts with, the trust it decays to, and how long the
 * decay takes (a number of time units) along which kind of curve. Encoded as
 * "maximum,minimum,timeUnit,maxTimeUnits,graphType", wrapped in braces when it stands alone.
 */
public class TrustSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private int maximumTrust;

    private int minimumTrust;

    private String timeUnit;

    private int maxTimeUnits;

    private String graphType;

    public TrustSetting(int maximumTrust, int minimumTrust, String timeUnit, int maxTimeUnits, String graphType) {
        this.maximumTrust = maximumTrust;
        this.minimumTrust = minimumTrust;
        this.timeUnit = timeUnit;
        this.maxTimeUnits = maxTimeUnits;
        this.graphType = graphType;
    }

    /**
     * Reads the settings from their encoded form, with or without the braces.
     *
     * @throws IllegalArgumentException when the text does not hold the five parts
     */
    public static TrustSetting createFromEncodedString(String encoded) {
        String text = encoded.trim();
        if (text.startsWith("{") && text.endsWith("}")) {
            text = text.substring(1, text.length() - 1);
        }
        String[] parts = text.split(",", -1);
        if (parts.length != 5) {
            throw new IllegalArgumentException("Not an encoded trust setting: " + encoded);
        }
        return new TrustSetting(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                parts[2].trim(), Integer.parseInt(parts[3].trim()), parts[4].trim());
    }

    public String getAsEncodedStringNoWrapper() {
        return maximumTrust + "," + minimumTrust + "," + timeUnit + "," + maxTimeUnits + "," + graphType;
    }

    public String getAsEncodedString() {
        return "{" + getAsEncodedStringNoWrapper() + "}";
    }

    public int getMaximumTrust() {
        return maximumTrust;
    }

    public int getMinimumTrust() {
        return minimumTrust;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public int getMaxTimeUnits() {
        return maxTimeUnits;
    }

    public String getGraphType() {
        return graphType;
    }

    private boolean custom;

    /**
     * Settings to be filled by their setters.
     */
    public TrustSetting() {
    }

    /**
     * @return whether the settings are the value's own, not those of its system
     */
    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void setGraphType(TrustGraphType graphType) {
        this.graphType = graphType == null ? null : graphType.name();
    }

    public void setTimeUnit(TrustTimeUnit timeUnit) {
        this.timeUnit = timeUnit == null ? null : timeUnit.name();
    }

    public void setMaximumTimeUnits(int maxTimeUnits) {
        this.maxTimeUnits = maxTimeUnits;
    }

    public void setMaximumTrust(int maximumTrust) {
        this.maximumTrust = maximumTrust;
    }

    public void setMinimumTrust(int minimumTrust) {
        this.minimumTrust = minimumTrust;
    }
}
