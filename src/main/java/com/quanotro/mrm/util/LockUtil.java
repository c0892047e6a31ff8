package com.quanotro.mrm.util;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.util.BooleanUtil;
import com.valmeto.mdm.dba.deala.RowsLocker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The row-level locks that API calls and batch jobs take on base objects: the rows of a batch
 * job's update are locked in the transaction of its connection, and released when it ends.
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

    /**
     * @return getApiBatchIterop(connectionData), read on the connection
     */
    public static boolean getApiBatchIterop(ConnectionData connectionData, Connection connection) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("SELECT API_BATCH_INTEROP_IND FROM C_REPOS_DB_VERSION");
                ResultSet rs = statement.executeQuery()) {
            return rs.next() && BooleanUtil.isTrue(rs.getInt(1));
        }
    }

    /**
     * Locks the locker's rows of a base object for a job in the transaction of the locker's
     * connection, waiting for the locks of others.
     *
     * @param lockGroup the group the locks join; a job's rowid
     * @return the lock group, then the number of rows locked
     * @throws ReposException when the rows could not be locked
     */
    public static Object[] applyLock(ConnectionData connectionData, String rowidTable, Integer exclusive, String jobType,
            String jobName, long waitSeconds, RowsLocker rowsLocker, String lockGroup, Integer rowLevel)
            throws ReposException {
        int rows = 0;
        try (PreparedStatement statement = rowsLocker.getConnection().prepareStatement("SELECT " + rowsLocker.getHint()
                + " ROWID_OBJECT FROM " + rowsLocker.getTableName() + " WHERE " + rowsLocker.getFilter() + " FOR UPDATE")) {
            Object[] parameters = rowsLocker.getParameters();
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    rows++;
                }
            }
        } catch (SQLException e) {
            throw new ReposException(e, jobName + " could not lock the rows of " + rowsLocker.getTableName());
        }
        return new Object[] {lockGroup, rows};
    }

    /**
     * Releases the row locks of a lock group: they end with the transaction that took them, which
     * the job commits after its update, so nothing is left to remove here.
     */
    public static void removeLocks(ConnectionData connectionData, String lockGroup, Integer rowLevel) {
    }
}
