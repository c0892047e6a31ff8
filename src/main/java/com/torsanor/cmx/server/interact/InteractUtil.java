package com.torsanor.cmx.server.interact;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionDataDetails;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.AppProperties;
import com.torsanor.util.StringUtil;
import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.util.DBTrxUtil;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.db.DBUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.apache.log4j.Logger;

public class InteractUtil {
    /** log */
    private static final Logger log = Logger.getLogger(InteractUtil.class);

    /**
     * Decrypts the password and creates the connection data, trying a container data source first and
     * falling back to JDBC.
     *
     * @param databaseType  databaseType.
     * @param databaseHost databaseHost.
     * @param databaseServer databaseServer.
     * @param databaseName databaseName.
     * @param port db port
     * @param connectionUrl db connectionUrl
     * @param connectionId connection id
     * @param connectionProperties Connection properties
     * @param userName userName.
     * @param password encrypted password.
     * @return ConnectionData object.
     *
     * @exception DataAccessException DataAccessException.
     */
    public static ConnectionData createConnectionDataWithEncryptedPassword(
            final DatabaseType databaseType, final String databaseHost, final String databaseServer,
            final String databaseName, final String port, final String connectionUrl, final String connectionId,
            final Properties connectionProperties, final String userName, final String password)
            throws DataAccessException {
        String decryptedPassword = null;

        try {
            // Only an exception from this first attempt leads to the fallbacks, and its result is
            // used as returned. The fallbacks try the cleanse key, then the hub key, and treat a
            // null or empty result as failure.
            decryptedPassword = StringUtil.blowfishDecrypt(password);
        } catch (Exception exc) {
            // Fall back to the cleanse key, then to the hub key
            decryptedPassword = StringUtil.decryptWithCleansePrivateKey(password);
            if ((decryptedPassword == null) || (decryptedPassword.isEmpty())) {
                decryptedPassword = StringUtil.decryptWithHubPrivateKey(password);
                if ((decryptedPassword == null) || (decryptedPassword.isEmpty())) {
                    // Unchecked, so it passes callers expecting only DataAccessException.
                    throw new IllegalArgumentException("Invalid encrypted password provided.");
                }
            }
        }

        return createConnectionData(databaseType, databaseHost, databaseServer, databaseName, port, connectionUrl,
                connectionId, connectionProperties, userName, decryptedPassword, null);
    }

    /**
     * Creates the connection data, trying a container data source first and falling back to JDBC.
     *
     * @param databaseType  databaseType.
     * @param databaseHost databaseHost.
     * @param databaseServer databaseServer.
     * @param databaseName databaseName.
     * @param port db port
     * @param connectionUrl db connectionUrl
     * @param connectionId connection id
     * @param connectionProperties Connection properties
     * @param userName userName.
     * @param password password.
     * @param ddmConnUrl DDM connection URL.
     * @return ConnectionData object.
     */
    public static ConnectionData createConnectionData(final DatabaseType databaseType, final String databaseHost,
                                                      final String databaseServer, final String databaseName,
                                                      final String port, final String connectionUrl,
                                                      final String connectionId, final Properties connectionProperties,
                                                      final String userName, final String password,
                                                      String ddmConnUrl) {
        ConnectionData connectionData;
        try {
            // The data source is tried first. Any exception here, including one from the commit
            // below, falls back to JDBC with the same arguments.
            connectionData = DataSourceConnectionData.createConnection(databaseHost, databaseServer, databaseName,
                    databaseType, null, connectionUrl, connectionId, userName, password, ddmConnUrl,
                    connectionProperties);
            // Commits only when the connection data uses database transactions and DBTrxUtil.get()
            // is true. The try-with-resources closes that connection right after the commit.
            final boolean explicitCommit = connectionData.isUseDBTx() && DBTrxUtil.get();
            if (explicitCommit) {
                // Commit begin transaction statement
                try (Connection connection = ((ConnectionDataDetails) connectionData).getDatabaseConnection()) {
                    connection.commit();
                }
            }
        } catch (Exception exc) {
            // Try connecting using JDBC
            log.info("Container based resource " + connectionUrl + "; so trying to connect with JDBC", exc);
            // The SID flag is worked out from connectionUrl only for the JDBC path; the data
            // source path does not use it.
            boolean sidConnectionType = AbstractConnectionData.determineIsSidConnectionTypeFromDatabseId(connectionUrl);
            // Errors from the JDBC attempt are not caught and reach the caller.
            connectionData = createJdbcConnectionData(databaseType, databaseHost, databaseServer, databaseName, port,
                    connectionUrl, sidConnectionType, connectionProperties, userName, password, ddmConnUrl);
        }
        return connectionData;
    }

    /**
     * Decrypts the password with the hub private key and creates a JDBC connection.
     *
     * @param databaseType   The type of database for the connection
     * @param databaseHost   The host name of database for the connection
     * @param databaseServer The server name of database for the connection
     * @param databaseName   The name of database for the connection
     * @param port           The port of database for the connection
     * @param connectionUrl   The JDBC Connection Url
     * @param sidConnectionType true if the connection type is being made through System Id
     * @param connectionProperties The driver properties for the connection
     * @param userName       The user name for the connection
     * @param password       The encrypted password for the connection
     * @param ddmConnUrl     The DDM connection URL.
     * @return ConnectionData object.
     */
    public static ConnectionData createJdbcConnectionDataWithEncryptedPassword(final DatabaseType databaseType,
                                                          final String databaseHost, final String databaseServer,
                                                          final String databaseName, final String port, final String connectionUrl,
                                                          final boolean sidConnectionType, final Properties connectionProperties,
                                                          final String userName, final String password, String ddmConnUrl) {
        String decryptedPassword = null;
        try {
            // Only the hub key is tried here, with no fallback. Any failure is rethrown without
            // its cause, and a null result is passed on as the password.
            decryptedPassword = StringUtil.decryptWithHubPrivateKey(password);
        } catch (Exception exc) {
            throw new IllegalArgumentException("Invalid encrypted password provided.");
        }
        return createJdbcConnectionData(databaseType, databaseHost, databaseServer, databaseName, port, connectionUrl,
                sidConnectionType, connectionProperties, userName, decryptedPassword, ddmConnUrl);
    }

    /**
     *  Creates a JDBC connection for the given database type using the connection data parameters.
     *
     * @param databaseType   The type of database for the connection
     * @param databaseHost   The host name of database for the connection
     * @param databaseServer The server name of database for the connection
     * @param databaseName   The name of database for the connection
     * @param port           The port of database for the connection
     * @param connectionUrl   The JDBC Connection Url
     * @param sidConnectionType true if the connection type is being made through System Id
     * @param connectionProperties The driver properties for the connection
     * @param userName       The user name for the connection
     * @param password       The password for the connection
     * @param ddmConnUrl     The DDM connection URL.
     * @return ConnectionData object.
     */
    public static ConnectionData createJdbcConnectionData(final DatabaseType databaseType, final String databaseHost, final String databaseServer,
                                                          final String databaseName, final String port, final String connectionUrl, final boolean sidConnectionType,
                                                          final Properties connectionProperties, final String userName, final String password, String ddmConnUrl) {
        ConnectionData connectionData = null;
        //test SQL Server connection
        if (databaseType.isSameDatabase(DatabaseType.SQLSERVER)) {
            log.debug("trying to connect using SQL Server JDBC");
            connectionData = JdbcConnectionData.createJdbcSqlServerConnection(databaseHost, databaseServer, databaseName,
                    port, userName, password, ddmConnUrl);
        } else //test db2 connection
            if (databaseType.isSameDatabase(DatabaseType.DB2)) {
                log.debug("trying to connect using DB2 JDBC");
                connectionData = JdbcConnectionData.createJdbcDb2Connection(databaseHost, databaseServer, databaseName, port,
                        connectionProperties, userName, password, ddmConnUrl);
            } else
            {
                //test jdbc Oracle connection
                log.debug("trying to connect using Oracle JDBC");
                connectionData = JdbcConnectionData.createJdbcOracleConnection(databaseHost, databaseServer, databaseName, port,
                        connectionUrl, sidConnectionType, connectionProperties, userName, password, ddmConnUrl);
            }
        return connectionData;
    }

    /**
     * Method calls generate_key stored procedure to get new PK to insert new record.
     *
     * @param connectionData connectionData to database the PK is generated.
     * @return String String.
     */
    private static String generateNewPK(final ConnectionData connectionData) {
        String key = null;

        CallableStatement keyGenerator = null;
        Connection connection = null;
        try {
            connection = ((ConnectionDataDetails) connectionData).getDatabaseConnection();

            if (connectionData.getDatabaseType().isSameDatabase(DatabaseType.ORACLE)) {
                keyGenerator = connection.prepareCall("{call cmxlb.generate_key( ? )}");
            } else if (connectionData.getDatabaseType().isSameDatabase(DatabaseType.DB2)) {
                // DB2 qualifies the procedure with the database name, while Oracle uses a fixed
                // prefix.
                keyGenerator = connection.prepareCall("{call " + connectionData.getDatabaseName() + ".generate_key( ? )}");
            }

            // The same parameter carries the input value in and, after executeUpdate, the
            // generated key out; the key is trimmed before return.
            keyGenerator.setString(1, StringUtil.padRowid("1"));
            keyGenerator.registerOutParameter(1, Types.VARCHAR);
            keyGenerator.executeUpdate();

            key = keyGenerator.getString(1).trim();
        } catch (Exception e) {
            throw SipRuntimeException.createNotExternalized("Exception happened while calling generate_key", connectionData.getDatabaseId(), e);
        } finally {
            // The statement is closed quietly and the connection is handed back through
            // endDatabaseConnection. A SQLException on release is ignored so it does not replace
            // the key or the original error.
            DBUtil.closeQuietly(keyGenerator);
            try {
                ((AbstractConnectionData) connectionData).endDatabaseConnection(connection);
            } catch (SQLException ignore) {
                // nothing
            }
        }

        return key;
    }

    /**
     * Get the base location for the current time temporary files. Temporary files location can be retrieved from
     * the cmx.server.datalayer.cleanse.working_files.location property. If this property is not set files will be created
     * in working directory with subfolder named with database name.
     *
     * @param connectionData database database specific base folder for temporary files will be returned.
     * @return location for the temporary files
     * @throws com.quanotro.mrm.cleanse.api.CleanseException exception
     */
    public static java.io.File getBaseTempFile(ConnectionData connectionData)
            throws com.quanotro.mrm.cleanse.api.CleanseException {

        // If the property is unset, the folder is named after the database and resolved against
        // the process working directory.
        String workingFilesLocation = AppProperties.getInstance().
                getProperty("cmx.server.datalayer.cleanse.working_files.location");

        java.io.File directory = null;
        if (workingFilesLocation != null) {
            java.io.File locationFile = new java.io.File(workingFilesLocation);
            // Check whether the given directory exits
            if (!locationFile.exists()) {
                // Existence is checked before type so a missing path and a plain file raise
                // different codes.
                throw new com.quanotro.mrm.cleanse.api.CleanseException("SIP-11099",
                        workingFilesLocation,
                        "Directory for logging '" + workingFilesLocation + "' doesn't exist.", null);
            }
            // Check whether the given path is directory
            if (!locationFile.isDirectory()) {
                throw new com.quanotro.mrm.cleanse.api.CleanseException("SIP-11100",
                        workingFilesLocation,
                        "Path for logging '" + workingFilesLocation + "' is not a directory.", null);
            }
            directory = new java.io.File(workingFilesLocation, connectionData.getDatabaseName());
        } else {
            directory = new java.io.File(connectionData.getDatabaseName());
        }

        // mkdir creates only the last level, and its result is not checked. If the folder still
        // does not exist, the IOException below reports it.
        directory.mkdir();
        try {
            // A null suffix gives a name such as hub123456.tmp. The file is created and left for
            // the caller to use and delete.
            return java.io.File.createTempFile("hub", null, directory);
        } catch (java.io.IOException e) {
            // The IOException is not attached, so its detail is lost.
            throw new SipRuntimeException("Failed to create temp file");
        }
    }

}
