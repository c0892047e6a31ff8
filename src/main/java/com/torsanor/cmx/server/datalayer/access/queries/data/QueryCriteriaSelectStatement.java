/*
 * Holds the builder by reference and renders it with toString on every getSql call, so the SQL is
 * whatever the builder gives at that moment; the table name argument plays no part.
 */
package com.torsanor.cmx.server.datalayer.access.queries.data;

import com.torsanor.cmx.server.datalayer.access.QueryCriteria;
import com.torsanor.util.database.sql.SelectStatementBuilder;

/**
 * Criteria given as a built select statement.
 */
public class QueryCriteriaSelectStatement extends QueryCriteria {

    private final SelectStatementBuilder selectStatement;

    public QueryCriteriaSelectStatement(SelectStatementBuilder selectStatement) {
        this.selectStatement = selectStatement;
    }

    @Override
    public String getSql(String tableName) {
        return selectStatement.toString();
    }
}
