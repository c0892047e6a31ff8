package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

/**
 * An aggregate function over an expression (a column or *), with an optional column alias.
 */
public class FunctionColumn implements Column {

    private final Function function;

    private final String expression;

    private final String columnAlias;

    public FunctionColumn(Function function, String expression, String columnAlias) {
        this.function = function;
        this.expression = expression;
        this.columnAlias = columnAlias;
    }

    /**
     * @return for example COUNT(*)
     */
    @Override
    public String getColumnRepresentation(DatabaseType databaseType) {
        return function.name() + "(" + expression + ")";
    }

    @Override
    public String getSelectListRepresentation(DatabaseType databaseType) {
        String column = getColumnRepresentation(databaseType);
        return columnAlias == null ? column : column + " AS " + columnAlias;
    }
}
