package com.valmeto.mdm.batch.common;

import com.valmeto.mdm.datasource.DatabaseAdapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.h2.tools.SimpleResultSet;

/**
 * The database procedures of an ORS that the batch code calls, in plain Java for H2, which stands
 * in for the database servers: the ORS schema (ddl/ors-schema.sql) makes each an H2 alias. A
 * procedure's OUT parameters are the columns of the row it returns, at their places in the call.
 */
public final class DatabaseProcedures {

    private static final Logger LOG = Logger.getLogger(DatabaseProcedures.class);

    /** The URL of the connection H2 passes when it asks a procedure for its columns only. */
    private static final String COLUMN_LIST_URL = "jdbc:columnlist:connection";

    private DatabaseProcedures() {
    }

    /**
     * cmxlb.analyze_table(table, percentage): gathers the table's statistics.
     */
    public static void analyzeTable(Connection connection, String tableName, Integer percentage) throws SQLException {
        new DatabaseAdapter(connection.getMetaData().getURL()).analyzeTable(connection, tableName, null);
    }

    /**
     * &lt;schema&gt;.drop_table(table, OUT message, OUT return code, error flag): drops the table;
     * the return code is 0, or the error flag when the table was not dropped, with the error's
     * message.
     */
    public static ResultSet dropTable(Connection connection, String tableName, String message, Integer returnCode,
            Integer errorFlag) throws SQLException {
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("TABLE_NAME", Types.VARCHAR, 128, 0);
        result.addColumn("ERROR_MESSAGE", Types.VARCHAR, 4000, 0);
        result.addColumn("RETURN_CODE", Types.INTEGER, 10, 0);
        if (COLUMN_LIST_URL.equals(connection.getMetaData().getURL())) {
            return result;
        }
        try {
            new DatabaseAdapter(connection.getMetaData().getURL()).dropTable(connection, tableName);
            result.addRow(tableName, null, 0);
        } catch (SQLException e) {
            result.addRow(tableName, e.getMessage(), errorFlag == null ? 0 : errorFlag);
        }
        return result;
    }

    /**
     * cmxlog.set_java_entry(module, info, caller type): names the Java module that runs on the
     * connection, for the database's debug log; H2 has none, so the entry goes to the server's log.
     */
    public static void setJavaEntry(String moduleName, String info, String callerType) {
        LOG.debug("Java entry: " + moduleName + " " + info + " (" + callerType + ")");
    }
}
