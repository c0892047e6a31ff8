/*
 * Builds SQL condition text by appending fragments in call order to one buffer, which toString
 * returns and clear empties. Each add method writes one comparison with no separator, so callers
 * put addLogicalOperator between conditions. Columns are written through Column with the helper's
 * DatabaseType, and literals through the helper. Bound variants write ? placeholders, and the
 * caller must bind the values in the order the placeholders appear in the text.
 */
package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Conditions joined by logical operators, written as SQL text in the order they are added. Bound
 * comparisons write a ? placeholder for each value; the others write the values as literals of
 * the database.
 */
public class ConditionClause {

    private final SqlStatementBuilderHelper helper;

    /**
     * The only mutable state. No parentheses are added, so a mix of AND and OR follows the
     * database's precedence unless the caller writes parentheses with addToClause.
     */
    private final StringBuilder clause = new StringBuilder();

    public ConditionClause(SqlStatementBuilderHelper helper) {
        this.helper = helper;
    }

    public SqlStatementBuilderHelper getHelper() {
        return helper;
    }

    /**
     * @return true when anything was written to the clause
     */
    public boolean hasConditions() {
        return clause.length() > 0;
    }

    /**
     * Appends SQL to the clause as it is.
     */
    public void addToClause(String sql) {
        clause.append(sql);
    }

    public void addLogicalOperator(LogicalOperator operator) {
        // The name is written with a blank on each side, so a constant named AND between two
        // comparisons gives "A = 'x' AND B = 'y'".
        clause.append(' ').append(operator.name()).append(' ');
    }

    public void addComparison(Comparison comparison) {
        clause.append(comparison.toSql(getDatabaseType()));
    }

    /** column operator ? */
    public void addBoundComparison(Column column, ComparisonOperator operator) {
        // Writes, for example, "NAME = ?", which takes one bound value.
        addComparison(column(column), operator, "?");
    }

    /** LOWER(column) operator LOWER(?) */
    public void addBoundCaseInsensitiveComparisonLower(Column column, ComparisonOperator operator) {
        // Both sides go through the helper's lower function, so the match ignores case, and one
        // value is still bound.
        addComparison(helper.getLowerFunction(column(column)), operator, helper.getLowerFunction("?"));
    }

    /** column BETWEEN ? AND ? */
    public void addBetweenBindComparison(Column column) {
        addBetween(column, "?", "?");
    }

    /** column IN (?, ...), with count placeholders */
    public void addInComparison(Column column, int count) {
        // A count of 3 gives "COL IN (?, ?, ?)", and a count of 0 writes empty parentheses.
        addIn(column, "IN", Collections.nCopies(count, "?"));
    }

    public void addInComparison(Column column, String[] values) {
        addIn(column, "IN", stringLiterals(values));
    }

    public void addInComparison(Column column, int[] values) {
        // The ints are written unquoted as decimal digits, so {1, 2} gives "COL IN (1, 2)".
        List<String> literals = new ArrayList<>();
        for (int value : values) {
            literals.add(String.valueOf(value));
        }
        addIn(column, "IN", literals);
    }

    public void addNotInComparison(Column column, String[] values) {
        addIn(column, "NOT IN", stringLiterals(values));
    }

    /** column IN (the sub query) */
    public void addNonStringSubQueryInComparison(Column column, SelectStatementBuilder subQuery) {
        // The sub query's text comes from its toString when it is appended.
        clause.append(column(column)).append(" IN (").append(subQuery).append(')');
    }

    public void addBetweenComparison(Column column, int low, int high) {
        addBetween(column, String.valueOf(low), String.valueOf(high));
    }

    public void addBetweenComparison(Column column, Date low, Date high) {
        addBetween(column, helper.getDateLiteral(low), helper.getDateLiteral(high));
    }

    public void addBetweenComparison(Column column, String low, String high) {
        addBetween(column, helper.getStringLiteral(low), helper.getStringLiteral(high));
    }

    public void addNumericComparison(Column column, ComparisonOperator operator, Number value) {
        // toPlainString keeps a BigDecimal out of exponent form, so 1E+3 is written as 1000.
        String literal = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        addComparison(column(column), operator, literal);
    }

    public void addDateComparison(Column column, ComparisonOperator operator, Date value) {
        addComparison(column(column), operator, helper.getDateLiteral(value));
    }

    public void addStringComparison(Column column, ComparisonOperator operator, String value) {
        addComparison(column(column), operator, helper.getStringLiteral(value));
    }

    /** LOWER(column) operator LOWER('value') */
    public void addCaseInsensitiveComparisonLower(Column column, ComparisonOperator operator, String value) {
        addComparison(helper.getLowerFunction(column(column)), operator,
                helper.getLowerFunction(helper.getStringLiteral(value)));
    }

    private DatabaseType getDatabaseType() {
        return helper.getDatabaseType();
    }

    private String column(Column column) {
        return column.getColumnRepresentation(getDatabaseType());
    }

    private void addComparison(String left, ComparisonOperator operator, String right) {
        // Every comparison has the form "left operator right" with single blanks.
        clause.append(left).append(' ').append(operator.getSql()).append(' ').append(right);
    }

    private void addBetween(Column column, String low, String high) {
        clause.append(column(column)).append(" BETWEEN ").append(low).append(" AND ").append(high);
    }

    private void addIn(Column column, String operator, List<String> values) {
        // Values are joined with ", " inside the parentheses.
        clause.append(column(column)).append(' ').append(operator).append(" (")
                .append(String.join(", ", values)).append(')');
    }

    private List<String> stringLiterals(String[] values) {
        List<String> literals = new ArrayList<>();
        for (String value : values) {
            literals.add(helper.getStringLiteral(value));
        }
        return literals;
    }

    @Override
    public String toString() {
        return clause.toString();
    }

    /**
     * Removes everything written to the clause.
     */
    public void clear() {
        // After this, hasConditions is false again and the clause can be reused.
        clause.setLength(0);
    }

    /** column IN (the sub query), the sub query selecting strings */
    public void addStringSubQueryInComparison(Column column, SelectStatementBuilder subQuery) {
        // Writes the same text as the non-string variant, because the column's type does not
        // change the SQL.
        addNonStringSubQueryInComparison(column, subQuery);
    }
}
