package com.torsanor.cmx.server.datalayer.repository.system;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.util.BooleanUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A source system of the ORS, as C_REPOS_SYSTEM holds it: its rowid and name, and whether it is the
 * default (administration) system or the SMOS system.
 */
public class ReposSystem implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String SELECT = "SELECT ROWID_SYSTEM, SYSTEM_NAME, DEFAULT_SYSTEM_IND, SMOS_IND FROM C_REPOS_SYSTEM WHERE ";

    private final String rowid;

    private final String name;

    private final boolean defaultSystem;

    private final boolean smos;

    public ReposSystem(String rowid, String name, boolean defaultSystem, boolean smos) {
        this.rowid = rowid;
        this.name = name;
        this.defaultSystem = defaultSystem;
        this.smos = smos;
    }

    /**
     * @throws ReposException when the ORS has no system of the rowid
     */
    public static ReposSystem getSystemViaRowId(ConnectionData connectionData, String rowidSystem) throws ReposException {
        return find(connectionData, "TRIM(ROWID_SYSTEM) = ?", rowidSystem == null ? null : rowidSystem.trim(), rowidSystem);
    }

    /**
     * The same as getSystemViaRowId: the key of a system is its rowid.
     */
    public static ReposSystem getSystemByKey(ConnectionData connectionData, String rowidSystem) throws ReposException {
        return getSystemViaRowId(connectionData, rowidSystem);
    }

    /**
     * @throws ReposException when the ORS has no system of the name
     */
    public static ReposSystem getSystem(ConnectionData connectionData, String systemName) throws ReposException {
        return find(connectionData, "SYSTEM_NAME = ?", systemName, systemName);
    }

    /**
     * @throws ReposException when the ORS has no default system
     */
    public static ReposSystem getDefaultSystem(ConnectionData connectionData) throws ReposException {
        return find(connectionData, "DEFAULT_SYSTEM_IND = ?", BooleanUtil.I_TRUE, "default system");
    }

    private static ReposSystem find(ConnectionData connectionData, String condition, Object value, String what)
            throws ReposException {
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(SELECT + condition)) {
            statement.setObject(1, value);
            try (ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) {
                    throw new ReposException("SIP-14104: no system " + what + " in " + connectionData.getDatabaseId());
                }
                return new ReposSystem(rs.getString(1), rs.getString(2), BooleanUtil.isTrue(rs.getInt(3)),
                        BooleanUtil.isTrue(rs.getInt(4)));
            }
        } catch (SQLException | DataAccessException e) {
            throw new ReposException(e, "Error reading system " + what);
        }
    }

    public String getRowid() {
        return rowid;
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultSystem() {
        return defaultSystem;
    }

    /**
     * @return true for the SMOS system, the one that deletes are put through as records
     */
    public boolean getSmosInd() {
        return smos;
    }
}
