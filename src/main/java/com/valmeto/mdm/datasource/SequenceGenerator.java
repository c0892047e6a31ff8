package com.valmeto.mdm.datasource;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.quanotro.mrm.util.IdGenerator;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

/**
 * Makes rowids for new rows of the ORS: "SVR1." and the next id of the ORS's id sequence in base
 * 36, padded with blanks to the 14 characters of a rowid column.
 */
public class SequenceGenerator {

    private static final int ROWID_LENGTH = 14;

    /**
     * @param count how many rowids the caller takes; the sequence moves on by that many
     * @param connection the connection to read the sequence on, or null to open one
     * @return the first of the rowids
     */
    public static String generateNextRowid(int count, ConnectionData connectionData, Connection connection)
            throws DataAccessException {
        Connection used = connection != null ? connection : connectionData.getDatabaseConnection();
        try {
            long first = IdGenerator.getInstance().nextValue(used);
            for (int i = 1; i < count; i++) {
                IdGenerator.getInstance().nextValue(used);
            }
            return StringUtils.rightPad("SVR1." + Long.toString(first, 36).toUpperCase(), ROWID_LENGTH);
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error reading the id sequence of " + connectionData.getDatabaseId());
        } finally {
            if (connection == null) {
                connectionData.endDatabaseConnectionQuietly(used);
            }
        }
    }
}
