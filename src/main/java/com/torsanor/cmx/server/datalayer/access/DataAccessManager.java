package com.torsanor.cmx.server.datalayer.access;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.queries.QueryCriteriaFromSqlStatement;
import com.valmeto.mdm.datasource.SequenceGenerator;
import com.valmeto.mdm.dba.deala.Deala;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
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
        return loadDataObjects(type, new QueryCriteriaFromSqlStatement("SELECT * FROM " + type.getTableName()));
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

    /**
     * @return the first row of the type's table, such as the one row of a settings table, or null
     *         when it has none
     */
    public <T extends DataObject> T loadDataObject(DataObjectType<T> type) throws DataAccessException {
        List<T> rows = loadDataObjects(type);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * @return the first row the criteria select, or null when they select none
     */
    public <T extends DataObject> T loadDataObject(DataObjectType<T> type, QueryCriteria criteria)
            throws DataAccessException {
        List<T> rows = loadDataObjects(type, criteria);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * @return the rows the criteria select, as data objects of the type
     */
    public <T extends DataObject> List<T> loadDataObjects(DataObjectType<T> type, QueryCriteria criteria)
            throws DataAccessException {
        List<T> result = new ArrayList<>();
        String sql = criteria.getSql(type.getTableName());
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            List<Object> parameters = criteria.getParameters();
            for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, parameters.get(i));
            }
            try (ResultSet rs = statement.executeQuery()) {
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
            }
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error loading " + sql + " from " + connectionData.getDatabaseId());
        }
        return result;
    }

    /**
     * Writes the data object to its table: a row marked as deleted is deleted by its primary key, a
     * row read from the database is updated by it, a new one is inserted, with a new rowid when it
     * has none.
     */
    public void commit(DataObject dataObject) throws DataAccessException {
        AbstractDataObject row = (AbstractDataObject) dataObject;
        DataObjectType<?> type = DataObjectType.forDataObject(dataObject);
        if (type == null) {
            throw new DataAccessException(null, "No table for " + dataObject.getClass().getName());
        }
        try (Connection connection = connectionData.getDatabaseConnection()) {
            if (row.getPrimaryKey() == null) {
                row.setPrimaryKey(SequenceGenerator.generateNextRowid(1, connectionData, connection));
            }
            Deala deala = new Deala(connection);
            if (row.isDeleted()) {
                deala.update("DELETE FROM " + type.getTableName() + " WHERE " + row.getPrimaryKeyColumn() + " = ?",
                        row.getPrimaryKey());
                row.setPersisted(false);
            } else if (row.isPersisted()) {
                deala.updateRow(type.getTableName(), row.getValues(), row.getPrimaryKeyColumn(), row.getPrimaryKey());
            } else {
                deala.insert(type.getTableName(), row.getValues());
                row.setPersisted(true);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e, "Error writing " + type.getTableName() + " of "
                    + connectionData.getDatabaseId());
        }
    }

    /**
     * Writes each data object as commit(DataObject) does, in order.
     */
    public void commit(Collection<? extends DataObject> dataObjects) throws DataAccessException {
        for (DataObject dataObject : dataObjects) {
            commit(dataObject);
        }
    }

    /**
     * A manager that only makes data objects; it reaches no database.
     */
    public DataAccessManager() {
        this(null);
    }

    /**
     * @return a new, unsaved data object of the type
     */
    public <T extends DataObject> T createDataObject(DataObjectType<T> type) throws DataAccessException {
        return type.newInstance();
    }
}
