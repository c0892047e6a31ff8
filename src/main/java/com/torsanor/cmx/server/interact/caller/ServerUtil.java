package com.torsanor.cmx.server.interact.caller;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cleanse servers of an ORS.
 */
public class ServerUtil {

    /**
     * @return the URLs of the cleanse servers registered in the ORS
     */
    public static List<String> getCleanseServers(ConnectionData connectionData) throws ReposException {
        List<String> urls = new ArrayList<>();
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT SERVER_URL FROM C_REPOS_CLEANSE_MATCH_SERVER");
                ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                urls.add(rs.getString(1));
            }
        } catch (SQLException | DataAccessException e) {
            throw new ReposException(e, "Error reading the cleanse servers of " + connectionData.getDatabaseId());
        }
        return urls;
    }

    /**
     * @return the password encrypted with the cleanse server's key in plain text, or null when no
     *         cleanse key is set or the text was not encrypted with it
     */
    public static String decryptCleansePassword(String encrypted) {
        return StringUtil.decryptWithCleansePrivateKey(encrypted);
    }
}
