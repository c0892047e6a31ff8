package com.torsanor.cmx.server.datalayer.repository.cleanse;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.util.BooleanUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A cleanse or match server that an ORS registers (C_REPOS_CLEANSE_MATCH_SERVER): its URL, whether
 * it cleanses and matches and in which execution mode (1 and 3 take batch jobs), whether it is
 * offline, its thread count and how its threads compare with a standard one.
 */
public class ReposCleanseMatchServer {

    private final String serverUrl;

    private final boolean matchServer;

    private final boolean cleanseServer;

    private final int matchExecutionMode;

    private final int cleanseExecutionMode;

    private final boolean offline;

    private final int serverNodeCount;

    private final float nodeCapabilityMultiplier;

    private ReposCleanseMatchServer(ResultSet rs) throws SQLException {
        serverUrl = rs.getString("SERVER_URL");
        matchServer = BooleanUtil.isTrue(rs.getInt("MATCH_SERVER_IND"));
        cleanseServer = BooleanUtil.isTrue(rs.getInt("CLEANSE_SERVER_IND"));
        matchExecutionMode = rs.getInt("MATCH_MODE");
        cleanseExecutionMode = rs.getInt("CLEANSE_MODE");
        offline = BooleanUtil.isTrue(rs.getInt("OFFLINE_IND"));
        serverNodeCount = rs.getInt("THREAD_COUNT");
        nodeCapabilityMultiplier = rs.getFloat("CPU_RATING");
    }

    /**
     * @return the servers the ORS registers, in a list that may be changed
     */
    public static List<ReposCleanseMatchServer> getCleanseDaemons(ConnectionData connectionData) throws ReposException {
        List<ReposCleanseMatchServer> servers = new ArrayList<>();
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT * FROM C_REPOS_CLEANSE_MATCH_SERVER"
                        + " ORDER BY ROWID_CLEANSE_MATCH_SERVER");
                ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                servers.add(new ReposCleanseMatchServer(rs));
            }
        } catch (SQLException | DataAccessException e) {
            throw new ReposException(e, "Error reading the cleanse and match servers of " + connectionData.getDatabaseId());
        }
        return servers;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerUrlWithoutTrailingSlash() {
        return serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
    }

    /**
     * @return the host of the server's URL
     */
    public String getServerName() {
        try {
            return new URL(serverUrl).getHost();
        } catch (MalformedURLException e) {
            return serverUrl;
        }
    }

    /**
     * @return the port of the server's URL, or its protocol's default port
     */
    public int getServerPort() {
        try {
            URL url = new URL(serverUrl);
            return url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
        } catch (MalformedURLException e) {
            return -1;
        }
    }

    public boolean isMatchServer() {
        return matchServer;
    }

    public boolean isCleanseServer() {
        return cleanseServer;
    }

    public int getMatchExecutionMode() {
        return matchExecutionMode;
    }

    public int getCleanseExecutionMode() {
        return cleanseExecutionMode;
    }

    public boolean isOffline() {
        return offline;
    }

    public int getServerNodeCount() {
        return serverNodeCount;
    }

    public float getNodeCapabilityMultiplier() {
        return nodeCapabilityMultiplier;
    }
}
