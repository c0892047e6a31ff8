package com.quanotro.mrm.util;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Makes unique ids from the ORS's id sequence.
 */
public class IdGenerator {

    private static final IdGenerator INSTANCE = new IdGenerator();

    private IdGenerator() {
    }

    public static IdGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * @return the next value of the ORS's C_REPOS_ID_SEQ sequence, in base 36 upper case
     */
    public String nextBase36Id(ConnectionData connectionData) throws DataAccessException {
        Connection connection = connectionData.getDatabaseConnection();
        try {
            return Long.toString(nextValue(connection), 36).toUpperCase();
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error reading the id sequence of " + connectionData.getDatabaseId());
        } finally {
            connectionData.endDatabaseConnectionQuietly(connection);
        }
    }

    /**
     * @return the next value of the C_REPOS_ID_SEQ sequence, read on the given connection
     */
    public long nextValue(Connection connection) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("SELECT C_REPOS_ID_SEQ.NEXTVAL FROM DUAL");
                ResultSet rs = statement.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }
}
