/*
 * Starts the hub server once for all tests on an H2 in-memory database loaded from the sample
 * script, and stops it after them. The tests then check what the start did and what it leaves
 * running: the migrated CO config, the per-ORS cache, sessions and the search-result cleanup. The
 * script's data, the server and query() share the one database, each through its own connections.
 * The master database settings must be in AppProperties before start(), which is why start() adds
 * them first.
 */
package com.torsanor.cmx.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.sif.server.SearchResultManager;
import com.torsanor.util.AppProperties;

/**
 * Starts the hub server on the sample hub of examples/sample-hub.sql, in an H2 database in memory,
 * and stops it.
 */
class ServerStartTest {

    /**
     * MODE=Oracle accepts the Oracle syntax of the script and the server. DB_CLOSE_DELAY=-1 keeps
     * the database after its last connection closes; without it, each new connection would open an
     * empty database.
     */
    private static final String URL = "jdbc:h2:mem:serverhub;MODE=Oracle;DB_CLOSE_DELAY=-1";

    /**
     * The ORS name under which the cache test stores its entry.
     */
    private static final String ORS = "localhost-hub-CMX_ORS";

    @BeforeAll
    static void start() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
            // Without the basedir property the path is taken from the current directory.
            s.execute("RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", "sample-hub.sql") + "'");
            // an old version 1 CO config with a bidirectional relationship, for the migration at start
            s.execute("UPDATE CMX_ORS.C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8(REPLACE(REPLACE(UTF8TOSTRING(DATA),"
                    + " 'version=\"2\"', 'version=\"1\"'), '</coConfiguration>', '<relationship name=\"Spouse\""
                    + " bidirectional=\"true\"/></coConfiguration>')) WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'");
        }
        Map<String, String> settings = new HashMap<>();
        settings.put("cmx.server.masterdatabase.url", URL);
        settings.put("cmx.server.masterdatabase.schema", "CMX_SYSTEM");
        settings.put("cmx.server.masterdatabase.user", "sa");
        settings.put("cmx.server.masterdatabase.password", "");
        AppProperties.getInstance().addProperties(settings);
        // Runs only after the settings are added, because the master database is read from them.
        Initialization.getInstance().start();
    }

    @AfterAll
    static void stop() {
        Initialization.getInstance().stop();
    }

    private static String query(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            // Returns the first column of the first row, or null when the query returns no rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void startMigratesTheCoConfigOfEachOrs() throws Exception {
        assertTrue(ServerCache.isInitialized());
        String config = query("SELECT UTF8TOSTRING(DATA) FROM CMX_ORS.C_REPOS_CO_CS_CONFIG WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'");
        assertTrue(config.contains("version=\"2\""), config);
        // The migration replaces the bidirectional attribute with a direction value; it does not
        // keep both.
        assertTrue(config.contains("direction=\"BI_DIRECTIONAL\"") && !config.contains("bidirectional"), config);
    }

    @Test
    void cacheKeepsObjectsPerOrs() {
        ServerCache cache = ServerCache.getServerCache();
        cache.put(ServerCache.CacheType.ALWAYS_ENABLE, "Test", ORS, "k", "v1");
        assertEquals("v1", cache.get(ServerCache.CacheType.ALWAYS_ENABLE, "Test", ORS, "k"));
        // The same type, name and key under another ORS finds nothing, so entries are kept apart
        // per ORS.
        assertNull(cache.get(ServerCache.CacheType.ALWAYS_ENABLE, "Test", "CMX_SYSTEM", "k"));
        cache.remove(ServerCache.CacheType.ALWAYS_ENABLE, "Test", ORS, "k");
        assertNull(cache.get(ServerCache.CacheType.ALWAYS_ENABLE, "Test", ORS, "k"));
    }

    @Test
    void sessionsLiveUntilInvalidated() throws Exception {
        MDMSessionManager sessions = ServerCache.getMDMSessionManager();
        sessions.registerSession("s1");
        // Registering an id that is already live throws instead of replacing the session.
        assertThrows(MDMSessionException.class, () -> sessions.registerSession("s1"));
        sessions.putSessionAttribute("s1", "user", "steward");
        assertEquals("steward", sessions.getSessionAttribute("s1", "user"));
        assertTrue(sessions.isSessionValid("s1"));
        // invalidateSession hands back the attributes the session held.
        assertEquals("steward", sessions.invalidateSession("s1").get("user"));
        assertFalse(sessions.isSessionValid("s1"));
        // After invalidation a read throws instead of returning null.
        assertThrows(MDMSessionException.class, () -> sessions.getSessionAttribute("s1", "user"));
    }

    @Test
    void expiredSearchResultTablesAreDropped() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE CMX_ORS.T_OLD (ID INT)");
            s.execute("CREATE TABLE CMX_ORS.T_NEW (ID INT)");
            // Three rows are set up: an old access on an existing table, a future access on an
            // existing table, and an old access on a table that was never created.
            s.execute("INSERT INTO CMX_ORS.C_REPOS_SEARCH_RESULT_STATE (ROWID_SEARCH_RESULT_STATE, SEARCH_TYPE, TABLE_NAME,"
                    + " LAST_ACCESS_DATE) VALUES ('R1', 'TEMP_TABLE_GARBAGE_COLLECTION', 'T_OLD', TIMESTAMP '2020-01-01 00:00:00'),"
                    + " ('R2', 'TEMP_TABLE_GARBAGE_COLLECTION', 'T_NEW', CURRENT_TIMESTAMP + 1),"
                    + " ('R3', 'TEMP_TABLE_GARBAGE_COLLECTION', 'T_GONE', TIMESTAMP '2020-01-01 00:00:00')");
        }
        SearchResultManager.getInstance().searchResultsRefresh();
        // Only the table whose last access is old is dropped; T_NEW stays because its access lies
        // ahead.
        assertEquals("0", query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'T_OLD'"));
        assertEquals("1", query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'T_NEW'"));
        // the row of a table that is gone already goes too; the row of a live table stays
        assertEquals("R2", query("SELECT LISTAGG(TRIM(ROWID_SEARCH_RESULT_STATE), ',') FROM CMX_ORS.C_REPOS_SEARCH_RESULT_STATE"));
    }
}
