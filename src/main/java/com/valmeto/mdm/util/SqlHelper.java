package com.valmeto.mdm.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.math.BigDecimal;

/**
 * Runs a statement with its values bound as parameters, in the order given.
 */
public class SqlHelper {

    public static void executeStatement(Connection connection, String sql, Object... parameters) throws SQLException {
        executeUpdate(connection, sql, parameters);
    }

    /**
     * Runs a statement that takes no values, such as a CREATE TABLE or an INSERT ... SELECT.
     */
    public static void executeDdl(Connection connection, String sql) throws SQLException {
        executeUpdate(connection, sql);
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

    /**
     * @return the value as an Integer: a Number's int value, or the number its text writes
     * @throws NumberFormatException when the text is no whole number
     */
    public static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.valueOf(String.valueOf(value).trim());
    }

    /**
     * @return the value as a BigDecimal: the number itself, or the number its text writes
     * @throws NumberFormatException when the text is no number
     */
    public static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return new BigDecimal(String.valueOf(value).trim());
    }

    /**
     * @return the first column of the first row the query gives, or null when it gives none
     */
    public static Object selectFirstValue(Connection connection, String sql, Object... parameters) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getObject(1) : null;
            }
        }
    }
}
