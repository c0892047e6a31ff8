package com.torsanor.cmx.server.datalayer;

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
}
