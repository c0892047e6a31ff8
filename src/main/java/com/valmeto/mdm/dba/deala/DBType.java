package com.valmeto.mdm.dba.deala;

import com.torsanor.util.database.DatabaseType;

/**
 * The kind of database a Deala runs on, as SQL text differs between them.
 */
public enum DBType {
    ORACLE, DB2, SQL_SERVER;

    /**
     * @return the kind of the database type
     */
    public static DBType of(DatabaseType type) {
        return type == DatabaseType.DB2 ? DB2 : type == DatabaseType.SQLSERVER ? SQL_SERVER : ORACLE;
    }
}
