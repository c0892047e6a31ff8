package com.torsanor.util.database.sql;

/**
 * The where clause of a select statement.
 */
public class WhereClause extends ConditionClause {

    public WhereClause(SqlStatementBuilderHelper helper) {
        super(helper);
    }

    /**
     * @return the conditions written so far
     */
    public String getWhereClause() {
        return toString();
    }

    public void addOpenBracket() {
        addToClause("(");
    }

    public void addCloseBracket() {
        addToClause(")");
    }

    /**
     * expression operator 'value', the value prepared as a string literal (its quotes doubled).
     */
    public void addPreparedStringComparison(String expression, ComparisonOperator operator, String value) {
        addToClause(expression + " " + operator.getSql() + " " + getHelper().getStringLiteral(value));
    }
}
