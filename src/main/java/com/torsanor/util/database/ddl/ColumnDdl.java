/*
 * Describes one column to create and writes it as a column definition in the SQL dialect of a
 * DatabaseType, which CreateTableBuilder joins into a CREATE TABLE statement.
 */
package com.torsanor.util.database.ddl;

import com.torsanor.util.database.DataType;
import com.torsanor.util.database.DatabaseType;

/**
 * A column of a table to create: its name, data type, length and whether it takes nulls.
 */
public class ColumnDdl {

    private final String name;

    private final DataType dataType;

    /**
     * Used only by the character types and by INT on Oracle; every other type ignores it.
     */
    private final int length;

    private final boolean nullable;

    public ColumnDdl(String name, DataType dataType, int length, boolean nullable) {
        this.name = name;
        this.dataType = dataType;
        this.length = length;
        this.nullable = nullable;
    }

    /**
     * @return the column's definition in the dialect of the database type, for example
     *         "ROWID_OBJECT CHAR(14) NOT NULL"
     */
    public String getDdlText(DatabaseType databaseType) {
        return name + " " + getTypeText(databaseType) + (nullable ? "" : " NOT NULL");
    }

    private String getTypeText(DatabaseType databaseType) {
        switch (dataType) {
            case CHAR:
            case NCHAR:
                return dataType.name() + "(" + length + ")";
            case VARCHAR:
            case NVARCHAR:
                // Only Oracle gets the trailing 2, so VARCHAR with length 50 is VARCHAR2(50) on
                // Oracle and VARCHAR(50) on the others.
                return (databaseType == DatabaseType.ORACLE ? dataType.name() + "2" : dataType.name()) + "(" + length + ")";
            case INT:
                // On Oracle the length becomes the precision, so length 10 gives NUMBER(10); the
                // other databases write INT and drop the length.
                return databaseType == DatabaseType.ORACLE ? "NUMBER(" + length + ")" : "INT";
            case NUMBER:
                return databaseType == DatabaseType.ORACLE ? "NUMBER" : "DECIMAL(31,10)";
            case DATE:
            case TIMESTAMP:
                // DATE and TIMESTAMP write the same type, so a DATE column also keeps a time of
                // day.
                return databaseType == DatabaseType.SQLSERVER ? "DATETIME2" : "TIMESTAMP";
            case BLOB:
                return databaseType == DatabaseType.SQLSERVER ? "VARBINARY(MAX)" : "BLOB";
            case CLOB:
                return databaseType == DatabaseType.SQLSERVER ? "NVARCHAR(MAX)" : "CLOB";
            default:
                // Reached only by a DataType constant that has no case above.
                throw new IllegalArgumentException("No column type for " + dataType);
        }
    }
}
