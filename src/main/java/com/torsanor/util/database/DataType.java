package com.torsanor.util.database;

/**
 * The column data types of the hub, as stored in the repository.
 */
public enum DataType {
    CHAR, NCHAR, VARCHAR, NVARCHAR, DATE, TIMESTAMP, INT, NUMBER, BLOB, CLOB;

    /**
     * @return the type of the stored name (VARCHAR2 and NVARCHAR2 included), or null when unknown
     */
    public static DataType fromName(String name) {
        if (name == null) {
            return null;
        }
        String upper = name.trim().toUpperCase();
        if (upper.endsWith("2")) {
            upper = upper.substring(0, upper.length() - 1);
        }
        for (DataType type : values()) {
            if (type.name().equals(upper)) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return true for the character types
     */
    public boolean isString() {
        return this == CHAR || this == NCHAR || this == VARCHAR || this == NVARCHAR;
    }
}
