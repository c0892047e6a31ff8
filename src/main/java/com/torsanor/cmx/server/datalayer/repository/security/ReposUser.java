package com.torsanor.cmx.server.datalayer.repository.security;

import com.torsanor.cmx.server.datalayer.ConnectionData;

import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * A user of the hub, as the master database knows it, with the password the user gave when
 * connecting.
 */
public class ReposUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The name of the user that connections without a user run as: the hub itself. */
    public static final String BOGUS_USER_NAME = "cmx_internal";

    private final String userName;

    private final String password;

    private String givenPassword;

    public ReposUser(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Makes the connection run as the hub's own user when it has no user.
     *
     * @return the same connection data
     */
    public static ConnectionData createBogusUserIfUserEmpty(ConnectionData connectionData) {
        if (connectionData.getConnectedUser() == null) {
            connectionData.setConnectedUser(new ReposUser(BOGUS_USER_NAME, null));
        }
        return connectionData;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * @see #getUserName()
     */
    public String getName() {
        return getUserName();
    }

    /**
     * @return the password stored for the user
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the password the user gave when connecting, or null
     */
    public String getGivenPassword() {
        return givenPassword;
    }

    public void setGivenPassword(String givenPassword) {
        this.givenPassword = givenPassword;
    }

    private static final String USER = "SELECT USER_NAME, PASSWORD, ADMIN_IND, APPLICATION_USER_IND FROM C_REPOS_USER"
            + " WHERE USER_NAME = ?";

    private boolean administrator;

    private boolean applicationUser;

    /**
     * @return the user of the name as the master database's C_REPOS_USER holds it, or null when
     *         there is none
     */
    public static ReposUser getUser(String userName) throws ReposException {
        try (Connection connection = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(USER)) {
            statement.setString(1, userName);
            try (ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                ReposUser user = new ReposUser(rs.getString(1), rs.getString(2));
                user.administrator = rs.getInt(3) == 1;
                user.applicationUser = rs.getInt(4) == 1;
                return user;
            }
        } catch (SQLException | DataAccessException e) {
            throw new ReposException(e, "Error reading user " + userName + " from the master database");
        }
    }

    /**
     * @return true when the user administers the hub
     */
    public boolean isAdministrator() {
        return administrator;
    }

    /**
     * @return true when the user is an application that calls the hub, not a person
     */
    public boolean isApplicationUser() {
        return applicationUser;
    }

    private static final String USER_DETAILS = "SELECT ROWID_USER, USER_NAME, PASSWORD, ADMIN_IND, APPLICATION_USER_IND,"
            + " FULL_NAME, EMAIL_ADDRESS FROM C_REPOS_USER WHERE ";

    private String primaryKey;

    private String fullName;

    private String emailAddress;

    /**
     * @return the user's rowid (ROWID_USER), when the user was read with its details
     */
    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * @return the user of the rowid with its details, or null when there is none
     */
    public static ReposUser getUserByRowId(String rowid) throws ReposException {
        List<ReposUser> users = readUsers(USER_DETAILS + "ROWID_USER = ?", rowid);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * @return the users of the names with their details, in the order of their names; names the
     *         master database does not know are left out
     */
    public static List<ReposUser> getUsersByName(Collection<String> userNames) throws ReposException {
        List<ReposUser> users = new ArrayList<>();
        for (String userName : new TreeSet<>(userNames)) {
            users.addAll(readUsers(USER_DETAILS + "USER_NAME = ?", userName));
        }
        return users;
    }

    private static List<ReposUser> readUsers(String sql, String value) throws ReposException {
        try (Connection connection = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, value);
            List<ReposUser> users = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    ReposUser user = new ReposUser(rs.getString(2), rs.getString(3));
                    user.primaryKey = rs.getString(1).trim();
                    user.administrator = rs.getInt(4) == 1;
                    user.applicationUser = rs.getInt(5) == 1;
                    user.fullName = rs.getString(6);
                    user.emailAddress = rs.getString(7);
                    users.add(user);
                }
            }
            return users;
        } catch (SQLException | DataAccessException e) {
            throw new ReposException(e, "Error reading user " + value + " from the master database");
        }
    }
}
