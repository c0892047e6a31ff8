package com.valmeto.mdm.loader;

import com.valmeto.mdm.boc.StrpRow;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * Loads match key rows into a table over a JDBC connection of its own (the properties driver,
 * url, user and password), in batches that its senders hand it, each committed.
 */
public class JdbcLoader {

    private final Properties properties;

    private final String table;

    private Connection connection;

    public JdbcLoader(Properties properties, String table) {
        this.properties = properties;
        this.table = table;
    }

    /**
     * Opens the connection.
     */
    public void start() throws ClassNotFoundException, SQLException {
        Class.forName(properties.getProperty("driver"));
        connection = DriverManager.getConnection(properties.getProperty("url"), properties.getProperty("user"),
                properties.getProperty("password"));
        connection.setAutoCommit(false);
    }

    /**
     * @return a sender for one thread's rows
     */
    public Sender createSender() {
        return new Sender(this);
    }

    /**
     * Inserts the rows and commits them.
     */
    synchronized void load(List<StrpRow> rows) throws SQLException {
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO " + table
                + " (ROWID_OBJECT, SSA_KEY, DATA_COUNT, SSA_DATA, DATA_ROW, PREFERRED_KEY_IND) VALUES (?, ?, ?, ?, ?, ?)")) {
            for (StrpRow row : rows) {
                insert.setString(1, row.getRowidObject());
                insert.setString(2, row.getKey());
                insert.setInt(3, row.getDataCount());
                insert.setString(4, row.getSsaData());
                insert.setInt(5, row.getDataRow());
                insert.setInt(6, row.getPerferedKey());
                insert.addBatch();
            }
            insert.executeBatch();
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        }
    }

    public void close() throws SQLException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
