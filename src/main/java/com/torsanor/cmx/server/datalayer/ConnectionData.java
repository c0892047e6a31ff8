package com.torsanor.cmx.server.datalayer;

import com.torsanor.util.database.DatabaseType;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * How to reach one database (the master database or an ORS) and who connects.
 */
public interface ConnectionData {

    /**
     * @return the id of the database, which names it in the repository and in the caches
     */
    String getDatabaseId();

    DatabaseType getDatabaseType();

    /**
     * Opens a new connection; the caller closes it.
     */
    Connection getDatabaseConnection() throws SQLException;

    /**
     * With true, the connections this data opens leave the transaction to the caller (auto-commit
     * off).
     */
    void setUseDBTx(boolean useDBTx);

    boolean isUseDBTx();
}
