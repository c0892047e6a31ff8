/*
 * Builds a new in-memory H2 copy of the sample ORS for each case, applies SQL faults to it, then
 * gives its URL to a Client and checks the message counts per level, the exit code and the HTML
 * export. Each sampleOrs call makes a differently named database, so the cases share no rows, and
 * the database is fully built before the Client validates it.
 */
package com.valmeto.mdm.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;

/**
 * Runs the metadata validation command on the sample ORS of examples/, with faults put in by SQL.
 */
public class ClientTest {

    /**
     * Numbers the in-memory databases, so each sampleOrs call starts from the script and not from
     * rows that an earlier case changed.
     */
    private static final AtomicInteger DB = new AtomicInteger();

    /** A key to a table that does not exist: a CRITICAL_ERROR. */
    static final String FK_FAULT = "INSERT INTO C_REPOS_KEY_CONSTRAINT VALUES "
            + "('SVR1.3       9', 'C_ADDRESS_FK_GONE', 'SVR1.1       2', 'SVR1.1      99')";

    /** The Address node's CITY column is gone: a WARNING. */
    static final String COLUMN_FAULT = "DELETE FROM C_REPOS_COLUMN WHERE COLUMN_NAME = 'CITY'";

    /**
     * @return the JDBC URL of a new in-memory sample ORS with the faults applied
     */
    public static String sampleOrs(String... faults) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // its data is still there when the Client connects; MODE=Oracle has H2 accept Oracle
        // syntax.
        String url = "jdbc:h2:mem:ors" + DB.incrementAndGet() + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
        Path script = Paths.get(System.getProperty("basedir", "."), "examples", "sample-ors.sql");
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
            s.execute("RUNSCRIPT FROM '" + script.toAbsolutePath() + "'");
            // Faults run after the script, in their given order and on the same statement, so they
            // see the script's tables and rows.
            for (String fault : faults) {
                s.execute(fault);
            }
        }
        return url;
    }

    private static Client client(String url, String... more) {
        // User sa with an empty password matches the connection sampleOrs builds with; each test's
        // extra options are appended after these fixed ones.
        List<String> args = new ArrayList<>(Arrays.asList("-d", url, "-s", "CMX_ORS", "-u", "sa", "-p", ""));
        args.addAll(Arrays.asList(more));
        return new Client(args);
    }

    @Test
    void cleanRepositoryPasses() throws Exception {
        Client client = client(sampleOrs());
        ReposMetValidResultDataObject result = client.validate();
        // The sum of all five level counts is zero only when no message of any level was found.
        assertEquals(0, result.getNFatal() + result.getNCritical() + result.getNError() + result.getNWarning()
                + result.getNInfo());
        assertEquals(0, client.getExitCode(result));
    }

    @Test
    void faultsAreCountedByLevelAndFail() throws Exception {
        Client client = client(sampleOrs(FK_FAULT, COLUMN_FAULT));
        ReposMetValidResultDataObject result = client.validate();
        assertEquals(Integer.valueOf(1), result.getNCritical());
        assertEquals(Integer.valueOf(1), result.getNWarning());
        assertEquals(Integer.valueOf(0), result.getNError());
        assertEquals(1, client.getExitCode(result));
    }

    @Test
    void checkLevelDecidesWhatFails() throws Exception {
        String url = sampleOrs(COLUMN_FAULT);
        // Both clients read the one database that holds only the column fault; at ERROR level that
        // warning alone leaves exit code 0.
        Client errorLevel = client(url, "-l", "ERROR");
        assertEquals(0, errorLevel.getExitCode(errorLevel.validate()));
        // an unknown level falls back to INFORMATION, which counts the warning
        Client unknownLevel = client(url, "-l", "error");
        assertEquals(1, unknownLevel.getExitCode(unknownLevel.validate()));
    }

    @Test
    void exportWritesEachMessage() throws Exception {
        // The export is read from output.html in the working directory; it is deleted first so a
        // file left by an earlier run cannot pass the test, and again in finally.
        Path output = Paths.get("output.html");
        Files.deleteIfExists(output);
        try {
            client(sampleOrs(FK_FAULT, COLUMN_FAULT), "-e", "true").validate();
            String html = new String(Files.readAllBytes(output), StandardCharsets.UTF_8);
            // The table name is matched with its padding spaces, as it is stored.
            assertTrue(html.contains("Foreign key C_ADDRESS_FK_GONE refers to table SVR1.1      99"), html);
            assertTrue(html.contains("Field city of composite object node Person.Address names column CITY"), html);
            assertTrue(html.contains("<td>Critical error</td>") && html.contains("<td>Warning</td>"), html);
        } finally {
            Files.deleteIfExists(output);
        }
    }
}
