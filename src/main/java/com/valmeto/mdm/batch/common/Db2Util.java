package com.valmeto.mdm.batch.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The DB2 settings of a batch job's connection.
 */
public final class Db2Util {

    private Db2Util() {
    }

    /**
     * @return the connection's degree of query parallelism (CURRENT DEGREE)
     */
    public static String getDegree(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("VALUES CURRENT DEGREE")) {
            rs.next();
            return rs.getString(1).trim();
        }
    }

    public static void setDegree(Connection connection, String degree) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute("SET CURRENT DEGREE = '" + degree.replace("'", "''") + "'");
        }
    }
}
