package com.torsanor.util.database.sql;

/**
 * The where clause of a select statement, built up from pieces of SQL.
 */
public class WhereClause {

    private final StringBuilder clause = new StringBuilder();

    /**
     * Appends SQL to the clause as it is.
     */
    public void addToClause(String sql) {
        clause.append(sql);
    }

    @Override
    public String toString() {
        return clause.toString();
    }
}
