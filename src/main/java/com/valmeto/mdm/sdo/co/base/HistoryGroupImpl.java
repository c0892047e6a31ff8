/*
 * Stores an event count and its period as SDO properties: the count is read with getInt, and the
 * period as a data object cast to EffectivePeriod.
 */
package com.valmeto.mdm.sdo.co.base;

import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the HistoryGroup type.
 */
public class HistoryGroupImpl extends SDODataObject implements HistoryGroup {

    @Override
    public int getEventCount() {
        return getInt("eventCount");
    }

    /**
     * The int is boxed to an Integer here, because set takes an Object.
     */
    @Override
    public void setEventCount(int value) {
        set("eventCount", value);
    }

    @Override
    public EffectivePeriod getPeriod() {
        return (EffectivePeriod) getDataObject("period");
    }

    @Override
    public void setPeriod(EffectivePeriod value) {
        set("period", value);
    }
}
