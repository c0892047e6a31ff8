package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

/**
 * SQL operators that differ between the databases.
 */
public class QueryBuilderAdapter {

    private final DatabaseType databaseType;

    public QueryBuilderAdapter(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    /**
     * @return the string concatenation operator: + on SQL Server, || on the others
     */
    public String getConcatOperator() {
        return DatabaseType.SQLSERVER.isSameDatabase(databaseType) ? "+" : "||";
    }
}
