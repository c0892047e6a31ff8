package com.quanotro.mrm.match;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads records from the rows of a base object's match key table (_STRP): a record's match data
 * is cut into pieces, one row each, the row's data count telling how many; the rows of a record
 * come one after the other, in the order of their pieces.
 */
public class DBGetter {

    /**
     * @return the rowid of the current row
     */
    public long getRowidFromDB(ResultSet rs, int rowidColumn) throws SQLException {
        return Long.parseLong(rs.getString(rowidColumn).trim());
    }

    /**
     * @return the match data of the record of the current row, read from its pieces; the result
     *         set stays on the record's last row
     */
    public String getData(ResultSet rs, int countColumn, int dataColumn) throws SQLException {
        int pieces = rs.getInt(countColumn);
        StringBuilder data = new StringBuilder(rs.getString(dataColumn));
        for (int i = 1; i < pieces && rs.next(); i++) {
            data.append(rs.getString(dataColumn));
        }
        return data.toString();
    }

    /**
     * Moves the result set to the record's last row without reading its data.
     */
    public void skipData(ResultSet rs, int countColumn, int dataColumn) throws SQLException {
        int pieces = rs.getInt(countColumn);
        for (int i = 1; i < pieces && rs.next(); i++) {
            // the record's further pieces are passed over
        }
    }
}
