package com.valmeto.mdm.prefs;

import com.torsanor.cmx.server.datalayer.ConnectionData;

import java.util.prefs.Preferences;

/**
 * Gives a hub user's preferences, kept in the master database's C_REPOS_USER_PREFERENCE table.
 */
public class ReposPreferencesFactory {

    private final String userName;

    private final ConnectionData connectionData;

    /**
     * @param userName the user whose preferences are read and written
     * @param connectionData the master database
     */
    public ReposPreferencesFactory(String userName, ConnectionData connectionData) {
        this.userName = userName;
        this.connectionData = connectionData;
    }

    /**
     * @return the root node of the user's preferences; its values are read from the table on
     *         first use and again on sync()
     */
    public Preferences userRoot() {
        return new ReposPreferences(null, "", userName, connectionData);
    }
}
