package com.quanotro.mrm.match.searcher;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.quanotro.common.SipException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the candidates of a search from a base object's match key table (_STRP): the valid rows
 * whose key lies in one of the search ranges, each row of match data once. It keeps its connection
 * and its statement, for a number of ranges, while it is pooled.
 */
public class SearcherDatabaseWorker {

    private final ConnectionData connectionData;

    private final Connection connection;

    private final PreparedStatement search;

    private final int numberOfRanges;

    /**
     * @throws SipException SIP-16103 when the statement cannot be prepared
     */
    public SearcherDatabaseWorker(ConnectionData connectionData, String stripTableName, int numberOfRanges)
            throws SipException {
        this.connectionData = connectionData;
        this.numberOfRanges = numberOfRanges;
        connection = connectionData.getDatabaseConnection();
        try {
            search = connection.prepareStatement("SELECT ROWID_OBJECT, SSA_DATA FROM " + stripTableName
                    + " WHERE INVALID_IND = 0 AND (" + String.join(" OR ", Collections.nCopies(numberOfRanges,
                    "SSA_KEY BETWEEN ? AND ?")) + ") GROUP BY ROWID_OBJECT, SSA_DATA, DATA_ROW ORDER BY ROWID_OBJECT, DATA_ROW");
        } catch (SQLException e) {
            connectionData.endDatabaseConnectionQuietly(connection);
            throw new SipException("SIP-16103", e.getLocalizedMessage(), null, e);
        }
    }

    /**
     * @param ranges the search ranges, each its low key followed by its high key
     * @param rangeCount how many of them to read, at most the worker's number of ranges; the
     *        statement's other ranges repeat the last one
     * @return the candidates, by rowid
     * @throws SipException SIP-16103 when the table cannot be read
     */
    public List<SearcherItem> read(String[] ranges, int rangeCount) throws SipException {
        List<SearcherItem> items = new ArrayList<>();
        try {
            for (int i = 0; i < numberOfRanges; i++) {
                String range = ranges[Math.min(i, rangeCount - 1)];
                search.setString(2 * i + 1, range.substring(0, range.length() / 2));
                search.setString(2 * i + 2, range.substring(range.length() / 2));
            }
            try (ResultSet rs = search.executeQuery()) {
                while (rs.next()) {
                    items.add(new SearcherItem(rs.getLong(1), rs.getString(2)));
                }
            }
        } catch (SQLException e) {
            throw new SipException("SIP-16103", e.getLocalizedMessage(), null, e);
        }
        return items;
    }

    public void close() throws SipException {
        try {
            search.close();
        } catch (SQLException e) {
            throw new SipException("SIP-16103", e.getLocalizedMessage(), null, e);
        } finally {
            connectionData.endDatabaseConnectionQuietly(connection);
        }
    }
}
