package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

/**
 * A comparison of two columns, as a join condition.
 */
public class Comparison {

    private final Column left;

    private final ComparisonOperator operator;

    private final Column right;

    public Comparison(Column left, ComparisonOperator operator, Column right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public String toSql(DatabaseType databaseType) {
        return left.getColumnRepresentation(databaseType) + " " + operator.getSql() + " "
                + right.getColumnRepresentation(databaseType);
    }

    /**
     * A comparison of a column with a string value, written as the database's string literal.
     */
    public Comparison(Column left, ComparisonOperator operator, String value) {
        this(left, operator, databaseType -> SqlBuilderFactory.getSqlStatementBuilderHelper(databaseType)
                .getStringLiteral(value));
    }
}
