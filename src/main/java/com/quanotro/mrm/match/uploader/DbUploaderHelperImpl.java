/*
 * Loads numbered load files into a table over one JDBC connection. It builds one parameterized
 * insert from the column list and, when truncate is set, deletes the table's rows first. Each file
 * is then read line by line, its fields bound by column type and the inserts sent in batches, with
 * one commit at the end. The truncate flag is read when loadIntoDatabase runs, so setTruncateFlag
 * must come first.
 */
package com.quanotro.mrm.match.uploader;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.valmeto.mdm.batch.common.BatchConnectionFactory;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.MatchProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Loads load files into a table of the ORS over JDBC, in batches of inserts; with direct load the
 * inserts ask the database for a direct-path insert (APPEND). The files are deleted after the load
 * when working files are not kept.
 */
public class DbUploaderHelperImpl implements DbUploaderHelper {

    private static final Logger LOG = Logger.getLogger(DbUploaderHelperImpl.class);

    private static final char FIELD_SEPARATOR = '|';

    private static final int BATCH_SIZE = 1000;

    private final ConnectionData connectionData;

    private final boolean directLoad;

    /**
     * Defaults to true, so every load empties the table unless setTruncateFlag(false) is called
     * first.
     */
    private boolean truncate = true;

    public DbUploaderHelperImpl(ConnectionData connectionData, int directLoadInd) {
        this.connectionData = connectionData;
        // Only 1 turns on the APPEND hint; any other value, such as 0 or 2, gives plain inserts.
        this.directLoad = directLoadInd == 1;
    }

    @Override
    public char getFieldSeperator() {
        return FIELD_SEPARATOR;
    }

    @Override
    public DbUploaderHelper setTruncateFlag(boolean truncate) {
        this.truncate = truncate;
        return this;
    }

    @Override
    public void loadIntoDatabase(String table, String[][] columns, String fileName, int fileCount) throws SipException {
        // For columns A and B of table T this builds "INSERT INTO T (A, B" and the values part ")
        // VALUES (?, ?", and the closing parenthesis is added when the statement is prepared.
        StringBuilder insert = new StringBuilder("INSERT ").append(directLoad ? "/*+ APPEND */ " : "").append("INTO ")
                .append(table).append(" (");
        StringBuilder values = new StringBuilder(") VALUES (");
        for (int i = 0; i < columns.length; i++) {
            insert.append(i == 0 ? "" : ", ").append(columns[i][0]);
            values.append(i == 0 ? "?" : ", ?");
        }
        // The separator is quoted because a bare '|' is regex alternation and would match between
        // every character.
        Pattern separator = Pattern.compile(Pattern.quote(String.valueOf(FIELD_SEPARATOR)));
        long rows = 0;
        try (Connection connection = BatchConnectionFactory.createConnection(connectionData.getDatabaseId(), true)) {
            if (truncate) {
                try (Statement statement = connection.createStatement()) {
                    statement.executeUpdate("DELETE FROM " + table);
                }
            }
            try (PreparedStatement statement = connection.prepareStatement(insert.append(values).append(')').toString())) {
                for (int file = 0; file < fileCount; file++) {
                    Path path = Paths.get(fileName + file + ".dat");
                    try (BufferedReader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                        String line;
                        while ((line = in.readLine()) != null) {
                            // A limit of -1 keeps trailing empty fields, so "a||" gives three
                            // fields, not one; a line with fewer fields than columns throws
                            // ArrayIndexOutOfBoundsException.
                            String[] fields = separator.split(line, -1);
                            for (int i = 0; i < columns.length; i++) {
                                // Only the type "int" binds an integer; every other type is bound
                                // as a string, and a non-numeric int field throws
                                // NumberFormatException.
                                if ("int".equals(columns[i][1])) {
                                    statement.setInt(i + 1, Integer.parseInt(fields[i]));
                                } else {
                                    statement.setString(i + 1, fields[i]);
                                }
                            }
                            statement.addBatch();
                            // rows counts across all files, so 2500 rows flush at 1000 and 2000,
                            // and the last 500 go out at the final executeBatch.
                            if (++rows % BATCH_SIZE == 0) {
                                statement.executeBatch();
                            }
                        }
                    }
                }
                statement.executeBatch();
            }
            connection.commit();
            // Files are deleted only after the commit has succeeded.
            if (MatchProperties.deleteWorkingFiles()) {
                for (int file = 0; file < fileCount; file++) {
                    Files.deleteIfExists(Paths.get(fileName + file + ".dat"));
                }
            }
        } catch (SQLException | IOException | RuntimeException e) {
            // Read, SQL and parse failures carry the table's name.
            throw new SipException("SIP-16149", table + ": " + e.getLocalizedMessage(), e);
        } catch (Exception e) {
            throw new SipException("SIP-16287", null, null, e);
        }
        LOG.info("Loaded " + rows + " rows into " + table);
    }
}
