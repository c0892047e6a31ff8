package com.torsanor.util.database.sql;

/**
 * The operators that compare a column with a value, a bind placeholder or another column.
 */
public enum ComparisonOperator {
    EQUALS("="),
    LESS_THAN("<"),
    LESS_THAN_OR_EQUAL("<="),
    GREATER_THAN_OR_EQUAL(">="),
    LIKE("LIKE");

    private final String sql;

    ComparisonOperator(String sql) {
        this.sql = sql;
    }

    /**
     * @return the operator as SQL writes it
     */
    public String getSql() {
        return sql;
    }
}
