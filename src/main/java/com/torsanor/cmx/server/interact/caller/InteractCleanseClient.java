/*
 * Sends one GET request to a cleanse server to report whether the server cache of a database is
 * on. The databaseId is URL-encoded as UTF-8, and the query is appended to the base URL as given.
 * Any status other than 200 becomes an IOException, and the connection is disconnected either way.
 */
package com.torsanor.cmx.server.interact.caller;

import com.torsanor.cmx.server.datalayer.ConnectionData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Calls a cleanse server over HTTP.
 */
public class InteractCleanseClient {

    private final String url;

    public InteractCleanseClient(String url) {
        this.url = url;
    }

    /**
     * Tells the cleanse server whether the server cache of the database is enabled.
     */
    public void serverCache(ConnectionData connectionData, boolean enabled) throws IOException {
        String query = "?action=serverCache&databaseId="
                + URLEncoder.encode(connectionData.getDatabaseId(), StandardCharsets.UTF_8.name()) + "&enabled=" + enabled;
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        try {
            // getResponseCode is the call that sends the request and waits for the answer.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Cleanse server " + url + " answered " + connection.getResponseCode());
            }
        } finally {
            connection.disconnect();
        }
    }
}
