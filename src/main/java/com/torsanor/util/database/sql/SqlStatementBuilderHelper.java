package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the literals and functions of a statement in the dialect of one database type.
 */
public class SqlStatementBuilderHelper {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private final DatabaseType databaseType;

    public SqlStatementBuilderHelper(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    /**
     * @return the text quoted, each quote in it doubled
     */
    public String getStringLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * @return the date as a timestamp literal of the database, to the millisecond
     */
    public String getDateLiteral(Date date) {
        String text = new SimpleDateFormat(DATE_FORMAT).format(date);
        switch (databaseType) {
            case SQLSERVER:
                return "CONVERT(DATETIME, '" + text + "', 121)";
            case DB2:
                return "TIMESTAMP('" + text + "')";
            default:
                return "TO_TIMESTAMP('" + text + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
        }
    }

    /**
     * @return the database's expression for the current date (DATE) or time (any other type)
     */
    public String getTodayRepresentation(com.torsanor.util.database.DataType dataType) {
        boolean date = dataType == com.torsanor.util.database.DataType.DATE;
        switch (databaseType) {
            case SQLSERVER:
                return date ? "CAST(GETDATE() AS DATE)" : "GETDATE()";
            case DB2:
                return date ? "CURRENT DATE" : "CURRENT TIMESTAMP";
            default:
                return date ? "SYSDATE" : "SYSTIMESTAMP";
        }
    }

    /**
     * @return the expression in lower case
     */
    public String getLowerFunction(String expression) {
        return "LOWER(" + expression + ")";
    }

    /**
     * @return the text to stand between quotes in a statement: each quote in it doubled
     */
    public String prepareStringForSql(String value) {
        return value.replace("'", "''");
    }
}
