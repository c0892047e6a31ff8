/*
 * Returns the stored SELECT text unchanged from getSql and ignores the table name passed in, so
 * the statement must name its own tables.
 */
package com.torsanor.cmx.server.datalayer.access.queries;

import com.torsanor.cmx.server.datalayer.access.QueryCriteria;

/**
 * Criteria given as a whole SELECT statement.
 */
public class QueryCriteriaFromSqlStatement extends QueryCriteria {

    private final String sql;

    public QueryCriteriaFromSqlStatement(String sql) {
        this.sql = sql;
    }

    @Override
    public String getSql(String tableName) {
        return sql;
    }
}
