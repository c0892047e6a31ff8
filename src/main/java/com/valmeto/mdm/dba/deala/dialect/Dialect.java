package com.valmeto.mdm.dba.deala.dialect;

import com.torsanor.util.database.DatabaseType;

/**
 * The SQL expressions that differ between the database servers.
 */
public abstract class Dialect {

    private static final Dialect ORACLE = new Dialect() {
        @Override
        public String getTimeDiffInSeconds(String from, String to) {
            return "ROUND((CAST(" + to + " AS DATE) - CAST(" + from + " AS DATE)) * 86400)";
        }
    };

    private static final Dialect SQLSERVER = new SqlServerDialect();

    private static final Dialect DB2 = new Dialect() {
        @Override
        public String getTimeDiffInSeconds(String from, String to) {
            return "(TIMESTAMPDIFF(2, CHAR(" + to + " - " + from + ")))";
        }

        @Override
        public String truncateDate(String date, TruncateDateType type) {
            return "TRUNC_TIMESTAMP(" + date + ", '" + type.getFormat() + "')";
        }
    };

    public static Dialect getDialect(DatabaseType databaseType) {
        switch (databaseType) {
            case SQLSERVER:
                return SQLSERVER;
            case DB2:
                return DB2;
            default:
                return ORACLE;
        }
    }

    /**
     * @return an expression of the whole seconds from one timestamp expression to another
     */
    public abstract String getTimeDiffInSeconds(String from, String to);

    /**
     * The units a date is truncated to, with the format of the unit in Oracle's TRUNC.
     */
    public enum TruncateDateType {
        YEAR("YYYY"), QUARTER("Q"), MONTH("MM"), WEEK("IW"), DAY("DD"), HOUR("HH24"), MINUTE("MI");

        private final String format;

        TruncateDateType(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    /**
     * @return an expression of the date expression truncated to the start of its unit, written
     *         with TO_CHAR and TO_TIMESTAMP so that H2 in Oracle mode reads it as well; a week
     *         starts on the Monday (Julian day numbers divisible by 7 are Mondays)
     */
    public String truncateDate(String date, TruncateDateType type) {
        String year = "TO_TIMESTAMP(TO_CHAR(" + date + ", 'YYYY') || '-01-01', 'YYYY-MM-DD')";
        String day = "TO_TIMESTAMP(TO_CHAR(" + date + ", 'YYYY-MM-DD'), 'YYYY-MM-DD')";
        switch (type) {
            case YEAR:
                return year;
            case QUARTER:
                return "ADD_MONTHS(" + year + ", 3 * (CAST(TO_CHAR(" + date + ", 'Q') AS INTEGER) - 1))";
            case MONTH:
                return "TO_TIMESTAMP(TO_CHAR(" + date + ", 'YYYY-MM') || '-01', 'YYYY-MM-DD')";
            case WEEK:
                return "(" + day + " - MOD(CAST(TO_CHAR(" + date + ", 'J') AS INTEGER), 7))";
            case DAY:
                return day;
            case HOUR:
                return "TO_TIMESTAMP(TO_CHAR(" + date + ", 'YYYY-MM-DD HH24'), 'YYYY-MM-DD HH24')";
            default:
                return "TO_TIMESTAMP(TO_CHAR(" + date + ", 'YYYY-MM-DD HH24:MI'), 'YYYY-MM-DD HH24:MI')";
        }
    }
}
