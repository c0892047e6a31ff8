package com.valmeto.mdm.dba.deala;

import com.torsanor.cmx.server.datalayer.access.AbstractDataObject;
import com.valmeto.mdm.backfill.BackfillUsageType;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import com.torsanor.util.database.DatabaseType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs queries on a connection that the caller owns and closes.
 */
public class Deala {

    private final Connection connection;

    public Deala(Connection connection) {
        this.connection = connection;
    }

    /**
     * @return the first column of the first row, or null when there is no row
     */
    public Timestamp queryTimestamp(String sql) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql);
                ResultSet rs = statement.executeQuery()) {
            return rs.next() ? rs.getTimestamp(1) : null;
        }
    }

    private MrmRepository repository;

    /**
     * Runs on the connection for the ORS whose repository is given.
     */
    public Deala(Connection connection, MrmRepository repository) {
        this(connection);
        this.repository = repository;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * @return the repository of the ORS, or null when none was given
     */
    public MrmRepository getRepository() {
        return repository;
    }

    /**
     * Runs the query with the values bound to its parameters in order.
     *
     * @return the rows, each its column values by upper-case column label
     */
    public List<Map<String, Object>> queryRows(String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= columns; i++) {
                    row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Runs the insert, update or delete with the values bound to its parameters in order.
     *
     * @return the number of rows changed
     */
    public int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /**
     * Inserts a row of the values, by column name.
     */
    public int insert(String table, Map<String, Object> values) throws SQLException {
        return update("INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                + String.join(", ", Collections.nCopies(values.size(), "?")) + ")", values.values().toArray());
    }

    /**
     * Sets the values, by column name, in the row whose key column holds the key.
     */
    public int updateRow(String table, Map<String, Object> values, String keyColumn, Object key) throws SQLException {
        List<Object> params = new ArrayList<>(values.values());
        params.add(key);
        return update("UPDATE " + table + " SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE " + keyColumn
                + " = ?", params.toArray());
    }

    /**
     * Runs the query with the values bound to its parameters in order.
     *
     * @param usage WRITE locks the rows read until the transaction ends, but on SQL Server only reads them;
     *        null or READ reads them
     * @return the rows read
     */
    public List<Row> query(BackfillUsageType usage, String sql, Object... params) throws SQLException {
        return typedQuery(usage, Row.class, sql, params);
    }

    /**
     * @return the rows of the query, each of the class: a plain row, or a row of a table (a data
     *         object row) that is given each column value the query read
     */
    public <T extends Row> List<T> typedQuery(BackfillUsageType usage, Class<T> rowClass, String sql, Object... params)
            throws SQLException {
        List<T> rows = new ArrayList<>();
        for (Map<String, Object> values : queryRows(sql + forUpdate(usage), params)) {
            if (rowClass == Row.class) {
                rows.add(rowClass.cast(new Row(values)));
                continue;
            }
            try {
                T row = rowClass.getDeclaredConstructor().newInstance();
                values.forEach(((AbstractDataObject) row)::set);
                rows.add(row);
            } catch (ReflectiveOperationException e) {
                throw new SQLException("No row of " + rowClass.getName() + " can be made", e);
            }
        }
        return rows;
    }

    /**
     * @return " FOR UPDATE", which locks the rows a select reads until the transaction ends, for
     *         WRITE; nothing for null or READ, and nothing on SQL Server, which has no such clause
     */
    public String forUpdate(BackfillUsageType usage) throws SQLException {
        return usage == BackfillUsageType.WRITE && getDBType() != DBType.SQL_SERVER ? " FOR UPDATE" : "";
    }

    /**
     * @return the type of the database the connection is to
     */
    public DatabaseType getDatabaseType() throws SQLException {
        return DatabaseType.getDatabaseType(connection);
    }

    /**
     * @return the kind of the database the connection is to
     */
    public DBType getDBType() throws SQLException {
        return DBType.of(getDatabaseType());
    }

    /**
     * @return the FROM clause of a select of values alone: the one-row table of the database
     */
    public String getFromDummyTable() throws SQLException {
        switch (getDBType()) {
        case DB2:
            return " FROM SYSIBM.SYSDUMMY1";
        case SQL_SERVER:
            return "";
        default:
            return " FROM DUAL";
        }
    }

    /**
     * @return the first row of the query, or null when it has none
     */
    public Row querySingleRow(BackfillUsageType usage, String sql, Object... params) throws SQLException {
        List<Row> rows = query(usage, sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Deala runs each write at once, so none waits to be flushed.
     */
    public void flush() {
    }

    /**
     * Removes every row of the table.
     */
    public void truncateTable(String table) throws SQLException {
        update("TRUNCATE TABLE " + table);
    }
}
