package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

/**
 * A constant value selected as a column of its own name. It is only ever selected, so its
 * representation carries its column alias: for example 1 AS SSS_IND.
 */
public class LiteralColumn implements Column {

    private final Object value;

    private final String columnAlias;

    public LiteralColumn(Object value, String columnAlias) {
        this.value = value;
        this.columnAlias = columnAlias;
    }

    @Override
    public String getColumnRepresentation(DatabaseType databaseType) {
        return (value instanceof Number ? value.toString() : "'" + String.valueOf(value).replace("'", "''") + "'")
                + " AS " + columnAlias;
    }
}
