package com.quanotro.sif.message;

import java.io.Serializable;
import java.util.Date;

/**
 * A period of time a record is in effect; a null bound leaves the period open on that side.
 */
public class EffectivePeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date startDate;

    private Date endDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        return "[" + startDate + " - " + endDate + "]";
    }
}
