package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

/**
 * A column as a statement names it.
 */
public interface Column {

    /**
     * @return the column as a condition names it
     */
    String getColumnRepresentation(DatabaseType databaseType);

    /**
     * @return the column as a select list names it, with its column alias when it has one
     */
    default String getSelectListRepresentation(DatabaseType databaseType) {
        return getColumnRepresentation(databaseType);
    }
}
