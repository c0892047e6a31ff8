package com.quanotro.mrm.util;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.BooleanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The row-level locks that API calls and batch jobs take on base objects.
 */
public class LockUtil {

    /**
     * @return true when the ORS lets API calls and batch jobs run on a base object at the same
     *         time, each taking row-level locks (C_REPOS_DB_VERSION.API_BATCH_INTEROP_IND)
     */
    public static boolean getApiBatchIterop(ConnectionData connectionData) throws DataAccessException {
        Connection connection = connectionData.getDatabaseConnection();
        try (PreparedStatement statement = connection.prepareStatement("SELECT API_BATCH_INTEROP_IND FROM C_REPOS_DB_VERSION");
                ResultSet rs = statement.executeQuery()) {
            return rs.next() && BooleanUtil.isTrue(rs.getInt(1));
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error reading C_REPOS_DB_VERSION of " + connectionData.getDatabaseId());
        } finally {
            connectionData.endDatabaseConnectionQuietly(connection);
        }
    }
}
