/*
 * Holds one filter on a named field: its operator, values, optional sub-query builder, data type
 * and case-sensitivity flag, all set once by a constructor in final fields. Parsers such as
 * DbLiteralConditionsParser read it through the getters, choosing by operator which of values or
 * sub-query to use. The values array is kept and returned by reference, so later changes to it by
 * a caller are visible to every reader.
 */
package com.valmeto.mdm.cs.util;

import com.torsanor.util.database.DataType;
import com.torsanor.util.database.sql.SelectStatementBuilder;

public class FieldCondition {
    
    /**
     * BETWEEN is read as two values, IN as any number of values, and IN_SUB_QUERY from the builder
     * instead of the values.
     */
    public enum OPERATOR {
        EQUALS, BETWEEN, IN, IN_SUB_QUERY, LIKE;
    }

    private final String name;
    private final OPERATOR operator;
    private final Object[] values;
    private final SelectStatementBuilder builder;
    private final DataType type;
    private final boolean caseInsensitive;

    public FieldCondition(String name, OPERATOR operator, Object[] values, DataType type, boolean caseInsensitive) {
        // The builder is left null, so getSubQuery returns null for conditions built this way.
        this(name, operator, values, null, type, caseInsensitive);
    }

    public FieldCondition(String name, OPERATOR operator, Object[] values, SelectStatementBuilder builder, DataType type,
        boolean caseInsensitive) {
        this.name = name;
        this.operator = operator;
        this.values = values;
        this.builder = builder;
        this.type = type;
        this.caseInsensitive = caseInsensitive;
    }

    public FieldCondition(String name, SelectStatementBuilder builder, Object[] values, DataType type, boolean caseInsensitive) {
        // The operator is fixed to IN_SUB_QUERY so the builder is the part parsers use.
        this(name, OPERATOR.IN_SUB_QUERY, values, builder, type, caseInsensitive);
    }

    public String getName() {
        return name;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public DataType getType() {
        return type;
    }

    public SelectStatementBuilder getSubQuery() {
        return builder;
    }

    public OPERATOR getOperator() {
        return operator;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Object[] getValues() {
        return values;
    }
}
