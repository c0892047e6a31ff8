/*
 * Reads the trust settings of a trusted column from C_REPOS_SYSTEM_COLUMN_TRUST, one object per
 * system row. Each object pairs the system's rowid with a TrustSetting built from the maximum and
 * minimum trust, the time unit, the number of time units and the graph type. find picks the row of
 * one system, and getTrustSettingsFromDefaultSystem picks the row with the highest maximum trust.
 * Both go through load, which runs one query per call on a connection that it opens and closes
 * itself.
 */
package com.torsanor.cmx.server.datalayer.repository.trust;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.table.ReposColumn;
import com.quanotro.sif.message.TrustSetting;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The trust settings one system has for one trusted column, from C_REPOS_SYSTEM_COLUMN_TRUST.
 */
public class ReposSystemColumnTrust implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The column is compared by its trimmed value, so padded rowids stored in the table still
     * match the trimmed argument bound to the parameter.
     */
    private static final String SELECT = "SELECT ROWID_SYSTEM, MAXIMUM_TRUST, MINIMUM_TRUST, TIME_UNIT, MAX_TIME_UNITS, GRAPH_TYPE"
            + " FROM C_REPOS_SYSTEM_COLUMN_TRUST WHERE TRIM(ROWID_COLUMN) = ?";

    private final String systemRowId;

    private final TrustSetting trustSetting;

    public ReposSystemColumnTrust(String systemRowId, TrustSetting trustSetting) {
        this.systemRowId = systemRowId;
        this.trustSetting = trustSetting;
    }

    /**
     * @return the settings of the system for the column, or null when it has none
     */
    public static ReposSystemColumnTrust find(ConnectionData connectionData, String rowidSystem, String rowidColumn)
            throws ReposException {
        for (ReposSystemColumnTrust trust : load(connectionData, rowidColumn)) {
            // Both rowids are trimmed before they are compared, and rowidSystem must not be null.
            // The first row of that system wins.
            if (trust.getSystemRowId().trim().equals(rowidSystem.trim())) {
                return trust;
            }
        }
        return null;
    }

    /**
     * The default (administration) system is as trusted as the most trusted system of the column:
     * its settings are those with the highest maximum trust, or null when no system has any.
     */
    public static ReposSystemColumnTrust getTrustSettingsFromDefaultSystem(ConnectionData connectionData,
            ReposColumn column) throws ReposException {
        ReposSystemColumnTrust best = null;
        // A column without trust yields null without running the query.
        if (column.isTrustEnabled()) {
            for (ReposSystemColumnTrust trust : load(connectionData, column.getRowid())) {
                // Strict greater-than keeps the earlier row on a tie: maximum trusts of 60, 90 and
                // 90, in the order the query returns them, give the first 90.
                if (best == null || trust.trustSetting.getMaximumTrust() > best.trustSetting.getMaximumTrust()) {
                    best = trust;
                }
            }
        }
        return best;
    }

    private static List<ReposSystemColumnTrust> load(ConnectionData connectionData, String rowidColumn)
            throws ReposException {
        List<ReposSystemColumnTrust> found = new ArrayList<>();
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(SELECT)) {
            // rowidColumn must not be null; it is trimmed to match the TRIM applied on the column
            // side.
            statement.setString(1, rowidColumn.trim());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // Columns 2 to 6 go to the TrustSetting constructor in the SELECT's order, and
                    // getInt reads an SQL NULL number as 0.
                    found.add(new ReposSystemColumnTrust(rs.getString(1), new TrustSetting(rs.getInt(2), rs.getInt(3),
                            rs.getString(4), rs.getInt(5), rs.getString(6))));
                }
            }
        } catch (SQLException | DataAccessException e) {
            // SQL failures and connection failures both surface as a ReposException that names the
            // column.
            throw new ReposException(e, "Error reading the trust settings of column " + rowidColumn);
        }
        return found;
    }

    public String getSystemRowId() {
        return systemRowId;
    }

    public TrustSetting getTrustSetting() {
        return trustSetting;
    }

    public String getAsEncodedString() {
        return trustSetting.getAsEncodedString();
    }
}
