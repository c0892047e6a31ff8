/*
 * Reads the security roles a user holds in an ORS and keeps each one as an immutable pair of rowid
 * and name. getRolesForUser opens a connection from the given connection data, binds the user name
 * and builds one role per joined row. Any SQL or connection failure becomes a ReposException that
 * names the user.
 */
package com.torsanor.cmx.server.datalayer.repository.security;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.ReposObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A security role of an ORS (C_REPOS_SAM_ROLE), known by its rowid and name.
 */
public class ReposSamRole extends ReposObject {

    private static final long serialVersionUID = 1L;

    /**
     * Compares USER_NAME exactly as the parameter gives it, with no trimming, and sorts the rows
     * by role name so the list comes back in that order.
     */
    private static final String ROLES_OF_USER = "SELECT r.ROWID_SAM_ROLE, r.ROLE_NAME FROM C_REPOS_SAM_USER_ROLE u"
            + " JOIN C_REPOS_SAM_ROLE r ON r.ROWID_SAM_ROLE = u.ROWID_SAM_ROLE WHERE u.USER_NAME = ?"
            + " ORDER BY r.ROLE_NAME";

    private final String primaryKey;

    private final String name;

    public ReposSamRole(String primaryKey, String name) {
        this.primaryKey = primaryKey;
        this.name = name;
    }

    /**
     * @return the roles the user holds in the ORS of the connection data, by role name
     */
    public static List<ReposSamRole> getRolesForUser(ConnectionData connectionData, ReposUser user)
            throws ReposException {
        List<ReposSamRole> roles = new ArrayList<>();
        // The connection and statement close when this block ends, and the inner try closes the
        // result set before them.
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(ROLES_OF_USER)) {
            statement.setString(1, user.getUserName());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // Reads columns by position, matching the SELECT order: 1 is ROWID_SAM_ROLE
                    // and 2 is ROLE_NAME.
                    roles.add(new ReposSamRole(rs.getString(1), rs.getString(2)));
                }
            }
        } catch (SQLException | DataAccessException e) {
            throw new ReposException(e, "Error reading the roles of user " + user.getUserName());
        }
        return roles;
    }

    @Override
    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getName() {
        return name;
    }
}
