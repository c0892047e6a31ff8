/*
 * Holds a field's trust setting: a custom flag, the graph type and time unit as strings, and three
 * BigInteger values for the decay length and the trust bounds.
 */
package com.valmeto.mdm.sdo.co.base;

import java.math.BigInteger;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the TrustSetting type.
 */
public class TrustSettingImpl extends SDODataObject implements TrustSetting {

    @Override
    public boolean isCustom() {
        // Read through getBoolean from the property named custom. Per the interface, only a custom
        // setting names its graph, time unit and bounds.
        return getBoolean("custom");
    }

    @Override
    public void setCustom(boolean value) {
        set("custom", value);
    }

    @Override
    public String getGraphType() {
        return getString("graphType");
    }

    @Override
    public void setGraphType(String value) {
        set("graphType", value);
    }

    @Override
    public String getTimeUnit() {
        return getString("timeUnit");
    }

    @Override
    public void setTimeUnit(String value) {
        set("timeUnit", value);
    }

    @Override
    public BigInteger getMaximumTimeUnits() {
        return getBigInteger("maximumTimeUnits");
    }

    /**
     * set receives the BigInteger object itself, with no conversion to int, so values beyond the
     * int range are kept whole.
     */
    @Override
    public void setMaximumTimeUnits(BigInteger value) {
        set("maximumTimeUnits", value);
    }

    @Override
    public BigInteger getMinimumTrust() {
        // The minimum and maximum trust are separate properties. Nothing here checks that the
        // minimum is not above the maximum.
        return getBigInteger("minimumTrust");
    }

    @Override
    public void setMinimumTrust(BigInteger value) {
        set("minimumTrust", value);
    }

    @Override
    public BigInteger getMaximumTrust() {
        return getBigInteger("maximumTrust");
    }

    @Override
    public void setMaximumTrust(BigInteger value) {
        set("maximumTrust", value);
    }
}
