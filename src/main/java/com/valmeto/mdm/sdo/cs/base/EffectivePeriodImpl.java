/*
 * Holds a record's effective start and end dates as two date properties of an SDO data object; a
 * null date stands for an open end, so callers must allow either to be null.
 */
package com.valmeto.mdm.sdo.cs.base;

import java.util.Date;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the EffectivePeriod type.
 */
public class EffectivePeriodImpl extends SDODataObject implements EffectivePeriod {

    @Override
    public Date getStartDate() {
        return getDate("startDate");
    }

    @Override
    public void setStartDate(Date value) {
        set("startDate", value);
    }

    @Override
    public Date getEndDate() {
        return getDate("endDate");
    }

    @Override
    public void setEndDate(Date value) {
        set("endDate", value);
    }
}
