package com.valmeto.mdm.dba.deala.dialect;

/**
 * The SQL expressions of SQL Server.
 */
public class SqlServerDialect extends Dialect {

    @Override
    public String getTimeDiffInSeconds(String from, String to) {
        return "DATEDIFF(second, " + from + ", " + to + ")";
    }

    /**
     * The date is truncated by the whole units from day zero, added back to day zero; a week
     * starts on the Monday.
     */
    @Override
    public String truncateDate(String date, TruncateDateType type) {
        String unit;
        switch (type) {
            case YEAR:
                unit = "year";
                break;
            case QUARTER:
                unit = "quarter";
                break;
            case MONTH:
                unit = "month";
                break;
            case WEEK:
                unit = "week";
                date = "DATEADD(day, -1, " + date + ")";
                break;
            case DAY:
                unit = "day";
                break;
            case HOUR:
                unit = "hour";
                break;
            default:
                unit = "minute";
                break;
        }
        return "DATEADD(" + unit + ", DATEDIFF(" + unit + ", 0, " + date + "), 0)";
    }
}
