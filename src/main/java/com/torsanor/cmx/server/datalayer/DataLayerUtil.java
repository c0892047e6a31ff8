package com.torsanor.cmx.server.datalayer;

import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.datasource.DatabaseAdapter;

/**
 * Conversions of the values the data layer reads from the database.
 */
public final class DataLayerUtil {

    private DataLayerUtil() {
    }

    /**
     * @return the value as an integer: a number's int value, a string parsed; null for null
     */
    public static Integer object2Int(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.valueOf(value.toString().trim());
    }

    /**
     * @return the SQL and error codes of the database type
     */
    public static DatabaseAdapter getDatabaseAdapter(DatabaseType databaseType) {
        return new DatabaseAdapter(databaseType);
    }
}
