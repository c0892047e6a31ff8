package com.quanotro.common.vers;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * Date comparisons at the granularity of a version timeline.
 */
public final class VersioningUtil {

    private VersioningUtil() {
    }

    /**
     * @return true when both dates are null, or both fall in the same step of the granularity
     */
    public static boolean sameDate(Date d1, Date d2, TimelineGranularity granularity) {
        if (d1 == null || d2 == null) {
            return d1 == d2;
        }
        return DateUtils.truncate(d1, granularity.getGranularityValue())
                .equals(DateUtils.truncate(d2, granularity.getGranularityValue()));
    }

    /**
     * @param alias the alias of the table, or empty for none
     * @return the condition that a record's period holds the effective date, with two parameters
     *         to bind to that date; an open start or end holds every date
     */
    public static String getEffectiveDateSqlFilter(String alias) {
        String prefix = alias == null || alias.isEmpty() ? "" : alias + ".";
        return "(" + prefix + "PERIOD_START_DATE IS NULL OR " + prefix + "PERIOD_START_DATE <= ?) AND ("
                + prefix + "PERIOD_END_DATE IS NULL OR " + prefix + "PERIOD_END_DATE >= ?)";
    }
}
