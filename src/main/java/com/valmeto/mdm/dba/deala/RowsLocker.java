package com.valmeto.mdm.dba.deala;

import java.sql.Connection;

/**
 * Names the rows of a table to select and lock: the table, a filter with parameter markers, and
 * the filter's values; with a connection, the transaction that holds the locks, and an optimizer
 * hint for the select.
 */
public class RowsLocker {

    private final String tableName;

    private String filter;

    private Object[] parameters = new Object[0];

    private Connection connection;

    private String hint = "";

    public RowsLocker(String tableName) {
        this.tableName = tableName;
    }

    public RowsLocker(Connection connection, String tableName) {
        this(tableName);
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public void setParameters(Object... parameters) {
        this.parameters = parameters;
    }
}
