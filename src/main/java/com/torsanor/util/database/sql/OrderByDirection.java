package com.torsanor.util.database.sql;

/**
 * The direction of an ordered column, written as SQL writes it.
 */
public enum OrderByDirection {
    ASCENDING("ASC"),
    DESCENDING("DESC");

    private final String sql;

    OrderByDirection(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
