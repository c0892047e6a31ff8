package com.valmeto.mdm.sdo.co.base;

/**
 * The trust of a field's value: its trust setting, the score of the winning value, and whether a
 * validation rule holds for it, with the percentage by which the rule downgrades its trust.
 */
public interface TrustData {

    TrustSetting getTrustSetting();

    void setTrustSetting(TrustSetting value);

    double getTrustScore();

    void setTrustScore(double value);

    boolean isValid();

    void setValid(boolean value);

    double getDowngradePerCent();

    void setDowngradePerCent(double value);
}
