package com.valmeto.mdm.sdo.cs.base;

import java.util.Date;

/**
 * The period in which a record is effective; an open end is null.
 */
public interface EffectivePeriod {

    Date getStartDate();

    void setStartDate(Date value);

    Date getEndDate();

    void setEndDate(Date value);
}
