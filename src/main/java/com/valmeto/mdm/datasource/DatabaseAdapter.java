package com.valmeto.mdm.datasource;

import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.dba.deala.RowsLocker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.Map;

/**
 * The SQL and the error codes of the database a connection URL names. H2, which stands in for
 * the database servers here, reports its own error codes whatever mode it runs in.
 */
public class DatabaseAdapter {

    private static final Map<DatabaseType, int[]> ERROR_CODES = new EnumMap<>(DatabaseType.class);

    /** H2's codes for a missing table and for a lock it could not get in time. */
    private static final int[] H2_ERROR_CODES = {42102, 50200};

    static {
        ERROR_CODES.put(DatabaseType.ORACLE, new int[] {942, 54});
        ERROR_CODES.put(DatabaseType.SQLSERVER, new int[] {208, 1222});
        ERROR_CODES.put(DatabaseType.DB2, new int[] {-204, -911});
    }

    private final int[] errorCodes;

    public DatabaseAdapter(String connectionUrl) {
        this.errorCodes = connectionUrl != null && connectionUrl.startsWith("jdbc:h2:") ? H2_ERROR_CODES
                : ERROR_CODES.get(DatabaseType.getDatabaseType(connectionUrl));
    }

    /**
     * The adapter of a database server of the type.
     */
    public DatabaseAdapter(DatabaseType databaseType) {
        this.errorCodes = ERROR_CODES.get(databaseType);
    }

    /**
     * @return the vendor error code of the kind of error
     */
    public int getSQLErrorCode(DatabaseExceptionType type) {
        return errorCodes[type.ordinal()];
    }

    /**
     * Selects the columns of the locker's rows and locks those rows for the connection's
     * transaction.
     *
     * @param waitSeconds how long to wait for a locked row; 0 waits as the database does
     * @param skipLocked whether rows locked by others are left out
     * @param maxRows the most rows to read
     */
    public ResultSet getLockedResultSet(Connection connection, String columnList, RowsLocker rowsLocker, int waitSeconds,
            boolean skipLocked, int maxRows) throws SQLException {
        String sql = "SELECT " + columnList + " FROM " + rowsLocker.getTableName()
                + (rowsLocker.getFilter() == null ? "" : " WHERE " + rowsLocker.getFilter()) + " FOR UPDATE"
                + (waitSeconds > 0 ? " WAIT " + waitSeconds : "") + (skipLocked ? " SKIP LOCKED" : "");
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            Object[] parameters = rowsLocker.getParameters();
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            statement.setMaxRows(maxRows);
            return statement.executeQuery();
        } catch (SQLException | RuntimeException e) {
            try {
                statement.close();
            } catch (SQLException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    /**
     * Closes a result set of getLockedResultSet with its statement; null is ignored.
     */
    public void closeLockedResultSet(ResultSet resultSet) throws SQLException {
        if (resultSet != null) {
            Statement statement = resultSet.getStatement();
            resultSet.close();
            statement.close();
        }
    }

    /**
     * Gathers the statistics of the table: H2's ANALYZE TABLE, or Oracle's table statistics, of the
     * schema given or the connection's own.
     */
    public void analyzeTable(Connection connection, String tableName, String schema) throws SQLException {
        String url = connection.getMetaData().getURL();
        if (url.startsWith("jdbc:h2:")) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("ANALYZE TABLE " + (schema == null ? "" : schema + ".") + tableName);
            }
        } else if (DatabaseType.getDatabaseType(url) == DatabaseType.ORACLE) {
            try (java.sql.CallableStatement call = connection.prepareCall("{call DBMS_STATS.GATHER_TABLE_STATS(?, ?)}")) {
                call.setString(1, schema == null ? connection.getMetaData().getUserName() : schema);
                call.setString(2, tableName);
                call.execute();
            }
        }
    }

    public void dropTable(Connection connection, String tableName) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE " + tableName);
        }
    }

    /**
     * Locks the table for the connection's transaction, to write it alone.
     */
    public void lockTable(String tableName, Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute("LOCK TABLE " + tableName + " IN EXCLUSIVE MODE");
        }
    }

    /**
     * Gathers the statistics of a table of the connection's schema, as analyzeTable does; the
     * parallel degree of the statements on the table does not change them.
     */
    public void analyzeTable(Connection connection, String tableName, int parallelDegree) throws SQLException {
        analyzeTable(connection, tableName, (String) null);
    }
}
