package com.valmeto.mdm.dba.deala;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Runs queries on a connection that the caller owns and closes.
 */
public class Deala {

    private final Connection connection;

    public Deala(Connection connection) {
        this.connection = connection;
    }

    /**
     * @return the first column of the first row, or null when there is no row
     */
    public Timestamp queryTimestamp(String sql) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql);
                ResultSet rs = statement.executeQuery()) {
            return rs.next() ? rs.getTimestamp(1) : null;
        }
    }
}
