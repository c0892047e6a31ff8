package com.torsanor.cmx.server.datalayer.repository.database;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposDatabaseDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.ReposObject;
import com.torsanor.util.AppProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.valmeto.mdm.dba.deala.Deala;
import java.util.ArrayList;
import java.util.List;

/**
 * A database of the hub, as the master database registers it in C_REPOS_DATABASE: the master
 * itself or an ORS.
 */
public class ReposDatabase extends ReposObject {

    private static final long serialVersionUID = 1L;

    /** The rowid of the master database's own row. */
    public static final String MASTER_ROWID = "CMX.MASTER    ";

    private final ReposDatabaseDataObject dataObject;

    public ReposDatabase(ReposDatabaseDataObject dataObject) {
        this.dataObject = dataObject;
    }

    /**
     * @return every registered database by its id, read from the master database
     */
    public static Map<String, ReposDatabase> getAllDatabases() throws ReposException {
        try {
            Map<String, ReposDatabase> databases = new LinkedHashMap<>();
            DataAccessManager manager = new DataAccessManager(DataSourceConnectionData.createMasterDatabaseConnection(false));
            for (ReposDatabaseDataObject row : manager.loadDataObjects(DataObjectType.DATABASE)) {
                databases.put(row.getDatabaseId(), new ReposDatabase(row));
            }
            return Collections.unmodifiableMap(databases);
        } catch (DataAccessException e) {
            throw new ReposException(e, "Error reading the databases of the master database");
        }
    }

    @Override
    public String getPrimaryKey() {
        return dataObject.getPrimaryKey();
    }

    /**
     * @return the registered database of the id
     * @throws ReposException when no database of the id is registered
     */
    public static ReposDatabase getDatabase(String databaseId) throws ReposException {
        ReposDatabase database = getAllDatabases().get(databaseId);
        if (database == null) {
            throw new ReposException("Database " + databaseId + " is not registered");
        }
        return database;
    }

    public String getDisplayName() {
        return dataObject.getDisplayName();
    }

    public ReposDatabaseDataObject getDataObject() {
        return dataObject;
    }

    public String getDatabaseId() {
        return dataObject.getDatabaseId();
    }

    public boolean isMasterDatabase() {
        return MASTER_ROWID.equals(dataObject.getPrimaryKey());
    }

    /**
     * @return connection data over the database's data source, with the user and password the
     *         start binds it with; an ORS whose row names no JDBC URL lives in the master's
     *         database
     * @throws ReposException when the database has no JDBC URL to name its server
     */
    public ConnectionData getConnection() throws ReposException {
        if (isMasterDatabase()) {
            return DataSourceConnectionData.createMasterDatabaseConnection(false);
        }
        AppProperties settings = AppProperties.getInstance();
        boolean inMaster = dataObject.getJdbcUrl() == null;
        String url = inMaster ? settings.getProperty("cmx.server.masterdatabase.url") : dataObject.getJdbcUrl();
        if (url == null) {
            throw new ReposException("No JDBC URL for database " + getDatabaseId());
        }
        String password = inMaster ? settings.getProperty("cmx.server.masterdatabase.password") : dataObject.getPassword();
        return new DataSourceConnectionData(getDatabaseId(), url, dataObject.getSchemaName(), false,
                inMaster ? settings.getProperty("cmx.server.masterdatabase.user") : dataObject.getUserName(),
                password == null ? "" : password);
    }

    /**
     * @return true when a connection to the database opens
     */
    public boolean canConnectToDatabase() {
        try (Connection connection = getConnection().getDatabaseConnection()) {
            return connection.isValid(0);
        } catch (SQLException | DataAccessException | ReposException e) {
            return false;
        }
    }

    /**
     * @param mustExist whether a master database without its own row is an error
     * @return the master database's own registration (rowid CMX.MASTER), or null when it has none
     *         and it need not exist
     * @throws ReposException when the row is missing and must exist, or the master can't be read
     */
    public static ReposDatabase getMasterDatabase(boolean mustExist) throws ReposException {
        for (ReposDatabase database : getAllDatabases().values()) {
            if (database.isMasterDatabase()) {
                return database;
            }
        }
        if (mustExist) {
            throw new ReposException("The master database has no row of its own in C_REPOS_DATABASE");
        }
        return null;
    }

    /**
     * The databases are read from the master database on each call, so a reload is always made.
     *
     * @see #getDatabase(String)
     */
    public static ReposDatabase getDatabase(String databaseId, boolean reload) throws ReposException {
        return getDatabase(databaseId);
    }

    /**
     * @see #getDatabase(String)
     */
    public static ReposDatabase getDatabaseById(String databaseId, boolean reload) throws ReposException {
        return getDatabase(databaseId);
    }

    /**
     * @see #getDatabase(String)
     */
    public static ReposDatabase getDatabaseById(String databaseId) throws ReposException {
        return getDatabase(databaseId);
    }

    /**
     * @return the users that hold a role in this database (C_REPOS_SAM_USER_ROLE), with their
     *         details from the master database
     */
    public List<ReposUser> getUsers() throws ReposException {
        List<String> userNames = new ArrayList<>();
        try (Connection connection = getConnection().getDatabaseConnection()) {
            for (Map<String, Object> row : new Deala(connection)
                    .queryRows("SELECT DISTINCT USER_NAME FROM C_REPOS_SAM_USER_ROLE")) {
                userNames.add(row.get("USER_NAME").toString());
            }
        } catch (SQLException | DataAccessException e) {
            throw new ReposException(e, "Error reading the users of database " + getDatabaseId());
        }
        return ReposUser.getUsersByName(userNames);
    }

    /**
     * @return the host of the database's server, as its row names it
     */
    public String getHostname() {
        return dataObject.getDatabaseHost();
    }

    /**
     * @return the name of the database on its server (the Oracle SID or service), as its row names it
     */
    public String getDatabaseServerName() {
        return dataObject.getDatabaseName();
    }
}
