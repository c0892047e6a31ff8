package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.util.BooleanUtil;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.util.IdGenerator;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Parameter;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.mrm.SearchQueryRequest;
import com.quanotro.sif.message.mrm.SearchQueryResponse;
import com.quanotro.sif.message.mrm.SearchRequestBase;
import com.quanotro.sif.server.RequestProcessorAdaptor;
import com.quanotro.sif.server.SearchResultManager;
import com.quanotro.sql.beans.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Answers a SearchQueryRequest from the base object table: the records that meet the filter
 * criteria, in the request's hub states and in effect at its effective date, in the sort order.
 * The first page comes back at once. When there are more, or the total is asked for, the rowids of
 * all the records found are numbered in that order into a temp table of the ORS, which
 * SearchResultManager registers for dropping (C_REPOS_SEARCH_RESULT_STATE) and whose page query it
 * keeps under the search token returned; GetSearchResults reads any page from it.
 */
public class SearchQueryProcessor extends RequestProcessorAdaptor {

    /** The search type of the states of these searches. */
    static final String SEARCH_TYPE = "SEARCHQUERY"; //$NON-NLS-1$

    private static final Pattern COLUMN_UID = Pattern.compile(QuanotroObjectType.COLUMN.name()
            + "\\.([A-Za-z0-9_$#]+)\\|([A-Za-z0-9_$#]+)"); //$NON-NLS-1$

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.READ;
    }

    /**
     * @throws SipRuntimeException SIP-14119 when the search cannot be run or kept
     */
    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        SearchQueryRequest search = (SearchQueryRequest) request;
        if (!table().isBaseObject()) {
            throw SipRuntimeException.createNotExternalized("QuanotroObjectType not supported for this operation: " //$NON-NLS-1$
                    + search.getQuanotroObjectUid(), table(), null);
        }
        String tableName = table().table().getPhysicalName();
        List<Object> values = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        if (StringUtils.isNotBlank(search.getFilterCriteria())) {
            where.append('(').append(physicalColumnNames(search.getFilterCriteria())).append(')');
            for (Parameter parameter : search.getFilterParameters()) {
                Object value = parameter.getValue();
                // a date that is no SQL date is bound as a timestamp
                values.add(value != null && value.getClass() == java.util.Date.class
                        ? new Timestamp(((java.util.Date) value).getTime()) : value);
            }
        }
        if (BooleanUtil.isTrue(table().baseObject().getMetaData().getStateManagementIndicator())) {
            List<HubStateIndicator> states = search.getRecordStates().isEmpty()
                    ? Collections.singletonList(HubStateIndicator.ACTIVE) : search.getRecordStates();
            and(where).append(tableName).append(".HUB_STATE_IND IN (")
                    .append(String.join(", ", Collections.nCopies(states.size(), "?"))).append(')');
            for (HubStateIndicator state : states) {
                values.add(state.getValue());
            }
        }
        if (search.getEffectiveDate() != null) {
            Timestamp effectiveDate = new Timestamp(search.getEffectiveDate().getTime());
            and(where).append("EXISTS (SELECT 1 FROM ").append(tableName).append("_XREF X WHERE X.ROWID_OBJECT = ")
                    .append(tableName).append(".ROWID_OBJECT AND (X.PERIOD_START_DATE IS NULL OR X.PERIOD_START_DATE <= ?)"
                    + " AND (X.PERIOD_END_DATE IS NULL OR X.PERIOD_END_DATE >= ?))");
            values.add(effectiveDate);
            values.add(effectiveDate);
        }
        String condition = where.length() == 0 ? "" : " WHERE " + where;
        // the rowid orders records the sort criteria leave equal, so that the first page and the
        // numbered results agree
        String order = (StringUtils.isBlank(search.getSortCriteria()) ? ""
                : physicalColumnNames(search.getSortCriteria()) + ", ") + tableName + ".ROWID_OBJECT";
        int pageSize = pageSize(search.getRecordsToReturn());
        String uid = QuanotroObjectType.BASE_OBJECT.makeUid(tableName);

        SearchQueryResponse response = new SearchQueryResponse();
        try (Connection connection = getConnectionData().getDatabaseConnection()) {
            List<Map<String, Object>> rows = queryRows(connection, "SELECT * FROM " + tableName + condition
                    + " ORDER BY " + order, pageSize + 1, values);
            int count = rows.size();
            if (rows.size() > pageSize || search.isReturnTotal()) {
                rows = rows.subList(0, Math.min(rows.size(), pageSize));
                Deala deala = new Deala(connection);
                String tempTable = createResultsTable(getConnectionData(), deala);
                count = deala.update("INSERT INTO " + tempTable + " (SEQ, ROWID_OBJECT) SELECT ROW_NUMBER() OVER (ORDER BY "
                        + order + "), " + tableName + ".ROWID_OBJECT FROM " + tableName + condition, values.toArray());
                response.setSearchToken(keepResults(getConnectionData(), deala, uid, tableName, tempTable, getUsername()));
            }
            for (Map<String, Object> row : rows) {
                response.getRecords().add(GetProcessor.record(uid, row));
            }
            if (search.isReturnTotal()) {
                response.setRecordCount(count);
            }
        } catch (SQLException | DataAccessException e) {
            throw new SipRuntimeException("SIP-14119", tableName, null, e);
        }
        return response;
    }

    /**
     * @return the name of a new temp table of the ORS for the rowids of a search's results,
     *         numbered by SEQ in their order, with the given text columns beside them
     */
    static String createResultsTable(ConnectionData connectionData, Deala deala, String... columns)
            throws DataAccessException, SQLException {
        String tempTable = "T_SRCH_" + IdGenerator.getInstance().nextBase36Id(connectionData); //$NON-NLS-1$
        StringBuilder create = new StringBuilder("CREATE TABLE ").append(tempTable).append(" (SEQ INTEGER, ROWID_OBJECT CHAR(14)");
        for (String column : columns) {
            create.append(", ").append(column).append(" VARCHAR2(100)");
        }
        deala.update(create.append(')').toString());
        return tempTable;
    }

    /**
     * Keeps the temp table of a search's results under a new search token, with the query of a
     * page of the base object's records in the order of the results, each with the given columns
     * of the temp table. SearchResultManager drops the table once it is no longer read.
     *
     * @return the search token
     */
    static String keepResults(ConnectionData connectionData, Deala deala, String uid, String tableName,
            String tempTable, String username, String... columns) throws DataAccessException, SQLException {
        StringBuilder pageQuery = new StringBuilder("SELECT T.*");
        for (String column : columns) {
            pageQuery.append(", R.").append(column);
        }
        pageQuery.append(" FROM ").append(tableName).append(" T JOIN ").append(tempTable)
                .append(" R ON R.ROWID_OBJECT = T.ROWID_OBJECT WHERE R.SEQ BETWEEN ? AND ? ORDER BY R.SEQ");
        String token = SearchResultManager.getInstance().addStateForSearchQuery(connectionData, uid,
                pageQuery.toString(), username, false, Collections.singletonMap(new Table(), tempTable), false);
        // The table is dropped once its last access is older than the search results live.
        deala.update("UPDATE C_REPOS_SEARCH_RESULT_STATE SET LAST_ACCESS_DATE = ? WHERE TABLE_NAME = ?",
                new Timestamp(System.currentTimeMillis()), tempTable);
        return token;
    }

    private static StringBuilder and(StringBuilder where) {
        return where.length() == 0 ? where : where.append(" AND ");
    }

    /**
     * @return the text with each column uid, COLUMN.&lt;table&gt;|&lt;column&gt;, replaced by
     *         &lt;table&gt;.&lt;column&gt;
     */
    static String physicalColumnNames(String text) {
        return COLUMN_UID.matcher(text).replaceAll("$1.$2");
    }

    /**
     * @return the number of records to return, the default when the request gives none
     */
    static int pageSize(int recordsToReturn) {
        return recordsToReturn > 0 ? Math.min(recordsToReturn, Integer.MAX_VALUE - 1)
                : SearchRequestBase.DEFAULT_RECORDS_TO_RETURN;
    }

    /**
     * @return at most the given number of rows of the query, with the values bound in order, each
     *         its column values by upper-case column label
     */
    static List<Map<String, Object>> queryRows(Connection connection, String sql, int maxRows, List<Object> values)
            throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setMaxRows(maxRows);
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
            }
            try (ResultSet rs = statement.executeQuery()) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= columns; i++) {
                        row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
