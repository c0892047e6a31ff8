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

    private static final Dialect SQLSERVER = new Dialect() {
        @Override
        public String getTimeDiffInSeconds(String from, String to) {
            return "DATEDIFF(second, " + from + ", " + to + ")";
        }
    };

    private static final Dialect DB2 = new Dialect() {
        @Override
        public String getTimeDiffInSeconds(String from, String to) {
            return "(TIMESTAMPDIFF(2, CHAR(" + to + " - " + from + ")))";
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
}
