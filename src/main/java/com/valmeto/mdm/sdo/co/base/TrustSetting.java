package com.valmeto.mdm.sdo.co.base;

import java.math.BigInteger;

/**
 * The trust setting of a field: custom or the system's own; a custom one names its decay graph,
 * its time unit, the number of units over which trust decays, and the minimum and maximum trust.
 */
public interface TrustSetting {

    boolean isCustom();

    void setCustom(boolean value);

    String getGraphType();

    void setGraphType(String value);

    String getTimeUnit();

    void setTimeUnit(String value);

    BigInteger getMaximumTimeUnits();

    void setMaximumTimeUnits(BigInteger value);

    BigInteger getMinimumTrust();

    void setMinimumTrust(BigInteger value);

    BigInteger getMaximumTrust();

    void setMaximumTrust(BigInteger value);
}
