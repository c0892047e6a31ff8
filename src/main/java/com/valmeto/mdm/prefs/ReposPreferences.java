/*
 * The first get, put, remove or keys call on a node reads all its rows into values; later calls
 * work on that map, and put or remove sets dirty. On flush the node's rows are deleted and its
 * values inserted again; sync flushes and then reads again. Each store access opens its own
 * connection from connectionData and closes it with its statement. Child names come from the
 * stored node paths that start with this node's path.
 */
package com.valmeto.mdm.prefs;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * A node of a hub user's preferences, stored as one row per key in C_REPOS_USER_PREFERENCE under
 * the node's absolute path. Changes are kept in memory until flush() or sync() writes them.
 */
public class ReposPreferences extends AbstractPreferences {

    private static final String TABLE = "C_REPOS_USER_PREFERENCE";

    private final String userName;

    private final ConnectionData connectionData;

    /**
     * Null until first read; if that read fails it becomes an empty map and loaded stays false.
     */
    private Map<String, String> values;

    private boolean dirty;

    /**
     * True only when values holds what the table held, so flush knows whether it must merge with
     * the stored rows first.
     */
    private boolean loaded;

    ReposPreferences(ReposPreferences parent, String name, String userName, ConnectionData connectionData) {
        super(parent, name);
        this.userName = userName;
        this.connectionData = connectionData;
    }

    private Map<String, String> values() {
        if (values == null) {
            try {
                values = load();
                loaded = true;
            } catch (BackingStoreException e) {
                // get() answers the default when the store can't be read; put() values are merged with the stored rows at flush
                values = new LinkedHashMap<>();
            }
        }
        return values;
    }

    private Map<String, String> load() throws BackingStoreException {
        Map<String, String> loaded = new LinkedHashMap<>();
        String sql = "SELECT PREF_KEY, PREF_VALUE FROM " + TABLE + " WHERE USER_NAME = ? AND NODE_PATH = ?";
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, userName);
            statement.setString(2, absolutePath());
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    loaded.put(rs.getString(1), rs.getString(2));
                }
            }
        } catch (SQLException | DataAccessException e) {
            // Both SQL and data-layer failures become BackingStoreException, the checked exception
            // the Preferences API passes on.
            throw new BackingStoreException(e);
        }
        return loaded;
    }

    @Override
    protected void putSpi(String key, String value) {
        values().put(key, value);
        dirty = true;
    }

    @Override
    protected String getSpi(String key) {
        return values().get(key);
    }

    @Override
    protected void removeSpi(String key) {
        // Removing a key that is not there leaves dirty as it was, so no rewrite follows.
        if (values().remove(key) != null) {
            dirty = true;
        }
    }

    @Override
    protected void removeNodeSpi() throws BackingStoreException {
        // The rows go at once, not at the next flush; dirty is cleared because the table already
        // matches the empty map.
        deleteRows();
        values = new LinkedHashMap<>();
        dirty = false;
    }

    @Override
    protected String[] keysSpi() {
        return values().keySet().toArray(new String[0]);
    }

    /**
     * @return the names of the stored nodes one level below this one
     */
    @Override
    protected String[] childrenNamesSpi() throws BackingStoreException {
        // For "/a" the prefix is "/a/"; the root, whose path is already "/", keeps "/" so it does
        // not become "//".
        String prefix = "/".equals(absolutePath()) ? "/" : absolutePath() + '/';
        Set<String> names = new LinkedHashSet<>();
        String sql = "SELECT DISTINCT NODE_PATH FROM " + TABLE + " WHERE USER_NAME = ? AND NODE_PATH LIKE ? ESCAPE '!'";
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, userName);
            // With ! as the escape character, '_' and '%' in a path match only themselves: "/a_b/"
            // becomes "/a!_b/%".
            statement.setString(2, escapeLike(prefix) + '%');
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // With prefix "/a/", rows "/a/b" and "/a/b/c" both give the child "b", and the
                    // set keeps it once.
                    String rest = rs.getString(1).substring(prefix.length());
                    int slash = rest.indexOf('/');
                    names.add(slash < 0 ? rest : rest.substring(0, slash));
                }
            }
        } catch (SQLException | DataAccessException e) {
            throw new BackingStoreException(e);
        }
        // The root's own rows, with path "/", match "/%" and leave an empty rest, which is no
        // child.
        names.remove("");
        return names.toArray(new String[0]);
    }

    private static String escapeLike(String text) {
        return text.replace("!", "!!").replace("_", "!_").replace("%", "!%");
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
        return new ReposPreferences(this, name, userName, connectionData);
    }

    /**
     * Writes this node's changes, then reads its values again from the table.
     */
    @Override
    protected void syncSpi() throws BackingStoreException {
        // Flushing first keeps this node's unwritten changes; the reload then picks up rows others
        // wrote since the first read. If the flush throws, no reload happens.
        flushSpi();
        values = load();
        loaded = true;
    }

    /**
     * Replaces the node's stored rows by its values when they changed.
     */
    @Override
    protected void flushSpi() throws BackingStoreException {
        if (!dirty) {
            return;
        }
        // When the first read failed, the stored rows are read now and the in-memory values laid
        // over them, so stored keys never touched are not lost by the delete below.
        if (!loaded) {
            Map<String, String> stored = load();
            stored.putAll(values);
            values = stored;
            loaded = true;
        }
        // The rows are replaced wholesale, so a key removed from values is gone from the table
        // after the inserts.
        deleteRows();
        String sql = "INSERT INTO " + TABLE + " (USER_NAME, NODE_PATH, PREF_KEY, PREF_VALUE) VALUES (?, ?, ?, ?)";
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                statement.setString(1, userName);
                statement.setString(2, absolutePath());
                statement.setString(3, entry.getKey());
                statement.setString(4, entry.getValue());
                statement.executeUpdate();
            }
        } catch (SQLException | DataAccessException e) {
            throw new BackingStoreException(e);
        }
        // Cleared only after every insert succeeded; on failure dirty stays set and the next flush
        // writes again.
        dirty = false;
    }

    private void deleteRows() throws BackingStoreException {
        String sql = "DELETE FROM " + TABLE + " WHERE USER_NAME = ? AND NODE_PATH = ?";
        try (Connection connection = connectionData.getDatabaseConnection();
                PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, userName);
            statement.setString(2, absolutePath());
            statement.executeUpdate();
        } catch (SQLException | DataAccessException e) {
            throw new BackingStoreException(e);
        }
    }
}
