package com.valmeto.mdm.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Runs a statement with its values bound as parameters, in the order given.
 */
public class SqlHelper {

    public static void executeStatement(Connection connection, String sql, Object... parameters) throws SQLException {
        executeUpdate(connection, sql, parameters);
    }

    /**
     * @return the number of rows the statement changed
     */
    public static int executeUpdate(Connection connection, String sql, Object... parameters) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            return statement.executeUpdate();
        }
    }
}
