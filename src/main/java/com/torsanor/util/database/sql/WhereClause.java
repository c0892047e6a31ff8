package com.torsanor.util.database.sql;

/**
 * The where clause of a select statement.
 */
public class WhereClause extends ConditionClause {

    public WhereClause(SqlStatementBuilderHelper helper) {
        super(helper);
    }
}
