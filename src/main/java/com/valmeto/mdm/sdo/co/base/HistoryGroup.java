package com.valmeto.mdm.sdo.co.base;

import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;

/**
 * The number of history events of a business entity within a period.
 */
public interface HistoryGroup {

    int getEventCount();

    void setEventCount(int value);

    EffectivePeriod getPeriod();

    void setPeriod(EffectivePeriod value);
}
