package com.quanotro.mrm.match;

import com.quanotro.common.SipException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads, for a record to search, the rows of the match key table (_STRP) in the search ranges of
 * its key, each record's rows once and one after the other. A range holding more rows than the
 * threshold (when it is above 0) is not read.
 */
public class StripTableReader {

    private final String stripTableName;

    private final Connection connection;

    private final int threshold;

    private PreparedStatement countStatement;

    private PreparedStatement readStatement;

    public StripTableReader(String stripTableName, Connection connection, int threshold) {
        this.stripTableName = stripTableName;
        this.connection = connection;
        this.threshold = threshold;
    }

    /**
     * @param rangeCount gets the number of ranges read
     * @return the rows ROWID_OBJECT, DATA_COUNT, SSA_DATA, DATA_ROW, ordered by record and piece
     */
    public ResultSet readRange(long rowid, String data, SsaBase ssaobj, SSAMeta mmeta, int[] rangeCount)
            throws SipException, SQLException {
        String[] ranges = new String[ssaobj.getMaxKeys()];
        int count = ssaobj.get_ranges(rowid, data, ranges, mmeta);
        StringBuilder where = new StringBuilder();
        int read = 0;
        for (int i = 0; i < count; i++) {
            if (threshold <= 0 || countRange(new RangerNode(ranges[i], 0)) <= threshold) {
                where.append(read == 0 ? "" : " OR ").append("SSA_KEY BETWEEN ? AND ?");
                ranges[read++] = ranges[i];
            }
        }
        rangeCount[0] = read;
        if (readStatement != null) {
            readStatement.close();
        }
        readStatement = connection.prepareStatement("SELECT ROWID_OBJECT, DATA_COUNT, SSA_DATA, DATA_ROW FROM "
                + stripTableName + " WHERE INVALID_IND = 0 AND (" + (read == 0 ? "1 = 0" : where)
                + ") GROUP BY ROWID_OBJECT, DATA_COUNT, SSA_DATA, DATA_ROW ORDER BY ROWID_OBJECT, DATA_ROW");
        for (int i = 0; i < read; i++) {
            RangerNode range = new RangerNode(ranges[i], 0);
            readStatement.setString(2 * i + 1, range.getfrom());
            readStatement.setString(2 * i + 2, range.getto());
        }
        return readStatement.executeQuery();
    }

    private long countRange(RangerNode range) throws SQLException {
        if (countStatement == null) {
            countStatement = connection.prepareStatement("SELECT COUNT(*) FROM " + stripTableName
                    + " WHERE SSA_KEY BETWEEN ? AND ? AND INVALID_IND = 0");
        }
        countStatement.setString(1, range.getfrom());
        countStatement.setString(2, range.getto());
        try (ResultSet rs = countStatement.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }

    public void close() throws SipException {
        try {
            if (countStatement != null) {
                countStatement.close();
            }
            if (readStatement != null) {
                readStatement.close();
            }
        } catch (SQLException e) {
            throw new SipException("SIP-16104", e.getLocalizedMessage(), null, e);
        }
    }
}
