/*
 * Holds one database type so that each builder it makes writes that dialect; get an instance
 * through createInstance, since the constructor is private.
 */
package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

/**
 * Makes the statement builders and the dialect helper of a database type.
 */
public class SqlBuilderFactory {

    private final DatabaseType databaseType;

    private SqlBuilderFactory(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    public static SqlBuilderFactory createInstance(DatabaseType databaseType) {
        return new SqlBuilderFactory(databaseType);
    }

    /**
     * Static and not tied to an instance's type: each call returns a new helper, and each
     * SelectStatementBuilder gets the helper of its where clause here.
     */
    public static SqlStatementBuilderHelper getSqlStatementBuilderHelper(DatabaseType databaseType) {
        return new SqlStatementBuilderHelper(databaseType);
    }

    public SelectStatementBuilder createSelectStatementBuilder() {
        return new SelectStatementBuilder(databaseType);
    }

    public InsertStatementBuilder createInsertStatementBuilder() {
        return new InsertStatementBuilder(databaseType);
    }
}
