/*
 * Holds the trust of a field's value: the trust setting as a nested data object, the score and
 * downgrade percentage as doubles, and validity as a boolean.
 */
package com.valmeto.mdm.sdo.co.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the TrustData type.
 */
public class TrustDataImpl extends SDODataObject implements TrustData {

    @Override
    public TrustSetting getTrustSetting() {
        return (TrustSetting) getDataObject("trustSetting");
    }

    @Override
    public void setTrustSetting(TrustSetting value) {
        set("trustSetting", value);
    }

    @Override
    public double getTrustScore() {
        return getDouble("trustScore");
    }

    @Override
    public void setTrustScore(double value) {
        set("trustScore", value);
    }

    /**
     * The getter is named isValid, but it reads the property named valid, which setValid also
     * writes.
     */
    @Override
    public boolean isValid() {
        return getBoolean("valid");
    }

    @Override
    public void setValid(boolean value) {
        set("valid", value);
    }

    @Override
    public double getDowngradePerCent() {
        // The percentage is returned as stored. Nothing here applies it to the trust score or
        // limits it to a range.
        return getDouble("downgradePerCent");
    }

    @Override
    public void setDowngradePerCent(double value) {
        set("downgradePerCent", value);
    }
}
