package com.quanotro.mrm.repository.change.query;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the SQL of a saved query selects.
 */
public final class QueryUtil {

    private QueryUtil() {
    }

    /**
     * Prepares the query in the ORS, without running it, and reads its select list from the
     * result's metadata.
     *
     * @return a descriptor for each column the query selects, in order
     * @throws IllegalStateException when the ORS cannot prepare the query
     */
    public static List<QueryColumnDescriptor> getQueryColumnDescriptors(AbstractConnectionData connectionData,
            MrmRepository repository, String sql) {
        List<QueryColumnDescriptor> descriptors = new ArrayList<>();
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            ResultSetMetaData metaData = statement.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                MrmTable table = repository.findTableByName(metaData.getTableName(i));
                descriptors.add(new QueryColumnDescriptor(new QueryColumnDescriptor.SelectColumn(metaData.getColumnLabel(i)),
                        table == null ? null : table.findColumnByName(metaData.getColumnName(i))));
            }
        } catch (SQLException | DataAccessException e) {
            throw new IllegalStateException("Cannot read the columns of the query " + sql, e);
        }
        return descriptors;
    }
}
