package com.torsanor.cmx.server.datalayer;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.util.database.DatabaseType;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.valmeto.mdm.datasource.DatabaseAdapter;

import java.sql.Connection;
import java.util.Properties;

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
     * @return the name of the database within its server
     */
    String getDatabaseName();

    /**
     * @return true for the master database
     */
    boolean isMaster();

    /**
     * Opens a new connection; the caller closes it.
     */
    Connection getDatabaseConnection() throws DataAccessException;

    /**
     * Closes a connection this data opened, ignoring a failure to close it.
     */
    void endDatabaseConnectionQuietly(Connection connection);

    String getConnectionUrl();

    String getDatabaseServerName();

    String getConnectionPort();

    boolean isSidConnectionType();

    Properties getConnectionProperties();

    String getDdmConnectionUrl();

    /**
     * @return a new builder of select statements for the database
     */
    SelectStatementBuilder createSelectStatementBuilder();

    /**
     * @return the adapter to the database's own SQL and error codes
     */
    DatabaseAdapter getDatabaseAdapter();

    /**
     * With true, the connections this data opens leave the transaction to the caller (auto-commit
     * off).
     */
    void setUseDBTx(boolean useDBTx);

    boolean isUseDBTx();

    /**
     * @return the user the connections run as, or null when none is set
     */
    ReposUser getConnectedUser();

    void setConnectedUser(ReposUser connectedUser);

    /**
     * @return a copy of this connection data, which can be changed without changing this one
     */
    ConnectionData duplicate();
}
