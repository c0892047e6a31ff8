package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

/**
 * A column of a table, named through the table's alias, with an optional column alias for the
 * select list.
 */
public class SimpleColumn implements Column {

    private final String tableAlias;

    private final String columnName;

    private final String columnAlias;

    public SimpleColumn(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public SimpleColumn(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
    }

    /**
     * @return alias.column, or the bare column when there is no table alias
     */
    @Override
    public String getColumnRepresentation(DatabaseType databaseType) {
        return tableAlias == null ? columnName : tableAlias + "." + columnName;
    }

    @Override
    public String getSelectListRepresentation(DatabaseType databaseType) {
        String column = getColumnRepresentation(databaseType);
        return columnAlias == null ? column : column + " AS " + columnAlias;
    }

    public String getColumnName() {
        return columnName;
    }
}
