package com.torsanor.cmx.server.datalayer.access;

import com.torsanor.cmx.server.datalayer.ConnectionData;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes data objects in the tables of one database.
 */
public class DataAccessManager {

    private final ConnectionData connectionData;

    public DataAccessManager(ConnectionData connectionData) {
        this.connectionData = connectionData;
    }

    /**
     * @return every row of the type's table
     */
    public <T extends DataObject> List<T> loadDataObjects(DataObjectType<T> type) throws DataAccessException {
        List<T> result = new ArrayList<>();
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + type.getTableName());
                ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                T dataObject = type.newInstance();
                AbstractDataObject row = (AbstractDataObject) dataObject;
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.set(meta.getColumnLabel(i).toUpperCase(), readValue(rs.getObject(i)));
                }
                row.setPersisted(true);
                result.add(dataObject);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error loading " + type.getTableName() + " from "
                    + connectionData.getDatabaseId());
        }
        return result;
    }

    private static Object readValue(Object value) throws SQLException {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        return value;
    }
}
