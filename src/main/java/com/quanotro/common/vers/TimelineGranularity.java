package com.quanotro.common.vers;

import java.util.Calendar;

/**
 * The smallest step of the version timeline of an ORS: effective dates are cut to it and periods
 * are shifted by it.
 */
public enum TimelineGranularity {
    YEAR(Calendar.YEAR),
    MONTH(Calendar.MONTH),
    DAY(Calendar.DATE),
    HOUR(Calendar.HOUR_OF_DAY),
    MINUTE(Calendar.MINUTE),
    SECOND(Calendar.SECOND),
    MILLISECOND(Calendar.MILLISECOND);

    private final int granularityValue;

    TimelineGranularity(int granularityValue) {
        this.granularityValue = granularityValue;
    }

    /**
     * @return the Calendar field of the step
     */
    public int getGranularityValue() {
        return granularityValue;
    }
}
