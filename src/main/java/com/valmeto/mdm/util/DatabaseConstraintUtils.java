/*
 * Turns the repository's foreign keys of one table into ALTER TABLE statements and runs them on
 * one connection. generateConstraints adds the constraints and disableConstraints drops them by
 * name. Both find the keys by comparing trimmed table rowids. Both report through ProcessResult,
 * whose code stays 0 unless a failure sets it to -1.
 */
package com.valmeto.mdm.util;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.torsanor.cmx.server.datalayer.access.ReposForeignKeyColumnDataObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates in the database the constraints the repository records for a table. The repository of
 * this server records foreign keys and no indexes: the scope NI (non-unique indexes) creates
 * nothing, ALL the table's foreign keys.
 */
public final class DatabaseConstraintUtils {

    private DatabaseConstraintUtils() {
    }

    /** The constraints to create: the non-unique indexes, or all. */
    public enum ConstraintScope {
        NI, ALL
    }

    /** The table and the scope of a generation. */
    public static class GenerateConstraintsInput {

        private final String tableName;

        private final ConstraintScope scope;

        /**
         * Read only by generateConstraints. When true, a refused statement is counted and the run
         * goes on; when false, the run stops at the first one. disableConstraints always goes on.
         */
        private final boolean ignoreErrors;

        public GenerateConstraintsInput(String tableName, ConstraintScope scope, boolean ignoreErrors) {
            this.tableName = tableName;
            this.scope = scope;
            this.ignoreErrors = ignoreErrors;
        }
    }

    /** The outcome of a generation: a negative code when it failed, and the counts. */
    public static class ProcessResult {

        /**
         * 0 by default; only a failure sets it to -1.
         */
        private int code;

        /**
         * Each failure overwrites it, so after several failures only the last error remains.
         */
        private String message;

        private int processedCount;

        private int failedCount;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public int getProcessedCount() {
            return processedCount;
        }

        public int getFailedCount() {
            return failedCount;
        }
    }

    /**
     * Creates the table's constraints of the scope; a constraint the database refuses counts as
     * failed, and ends the generation with code -1 unless errors are ignored.
     */
    public static ProcessResult generateConstraints(ConnectionData connectionData, MrmRepository repository,
            GenerateConstraintsInput input) {
        ProcessResult result = new ProcessResult();
        MrmTable table = repository.findTableByName(input.tableName);
        // An unknown table fails before any connection is opened.
        if (table == null) {
            result.code = -1;
            result.message = "No table " + input.tableName;
            return result;
        }
        // NI ends here with code 0 and both counts 0, touching nothing.
        if (input.scope == ConstraintScope.NI) {
            return result;
        }
        List<String> statements = new ArrayList<>();
        // All statements are built before the connection is opened.
        for (MrmForeignKey foreignKey : repository.getForeignKeys()) {
            if (foreignKey.getConstraintTableRowId().trim().equals(table.getRowid().trim())) {
                List<String> columns = new ArrayList<>();
                List<String> parentColumns = new ArrayList<>();
                for (ReposForeignKeyColumnDataObject column : foreignKey.getColumns()) {
                    MrmColumn mrmColumn = repository.findColumnById(column.getConstraintColumnRowId());
                    columns.add(mrmColumn == null ? "" : mrmColumn.getName());
                    MrmColumn parentColumn = repository.findColumnById(column.getParentColumnRowId());
                    // A key column without a parent column refers to the parent's ROWID_OBJECT.
                    // Example: child column C_ID with none gives FOREIGN KEY (C_ID) REFERENCES
                    // PARENT (ROWID_OBJECT).
                    parentColumns.add(parentColumn == null ? "ROWID_OBJECT" : parentColumn.getName());
                }
                // On both sides, the columns of a composite key appear in the order getColumns
                // returns them, joined by commas.
                statements.add("ALTER TABLE " + table.getName() + " ADD CONSTRAINT " + foreignKey.getName()
                        + " FOREIGN KEY (" + String.join(", ", columns) + ") REFERENCES "
                        + repository.findTableById(foreignKey.getParentTableRowId()).getName() + " ("
                        + String.join(", ", parentColumns) + ")");
            }
        }
        // The connection is closed on every exit, including the early return below.
        try (Connection connection = connectionData.getDatabaseConnection()) {
            for (String statement : statements) {
                try {
                    SqlHelper.executeStatement(connection, statement);
                    result.processedCount++;
                } catch (SQLException e) {
                    result.failedCount++;
                    result.message = e.getMessage();
                    // Without ignoreErrors the first refused statement stops the run. The
                    // statements after it are not tried, and processedCount keeps the ones that
                    // ran.
                    if (!input.ignoreErrors) {
                        result.code = -1;
                        return result;
                    }
                }
            }
        } catch (SQLException | DataAccessException e) {
            // Failing to open or close the connection marks the whole run failed; the counts keep
            // what ran.
            result.code = -1;
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * Drops the table's constraints that generateConstraints creates, for a load of many rows; a
     * constraint that cannot be dropped counts as failed.
     */
    public static ProcessResult disableConstraints(ConnectionData connectionData, MrmRepository repository,
            GenerateConstraintsInput input) {
        // Unlike generateConstraints, this neither stops at a failure nor sets the code for one: a
        // refused drop shows only in failedCount and message.
        ProcessResult result = new ProcessResult();
        MrmTable table = repository.findTableByName(input.tableName);
        if (table == null) {
            result.code = -1;
            result.message = "No table " + input.tableName;
            return result;
        }
        try (Connection connection = connectionData.getDatabaseConnection()) {
            for (MrmForeignKey foreignKey : repository.getForeignKeys()) {
                // Uses the same matching as generateConstraints, so it drops the constraints that
                // method names.
                if (foreignKey.getConstraintTableRowId().trim().equals(table.getRowid().trim())) {
                    try {
                        SqlHelper.executeStatement(connection, "ALTER TABLE " + table.getName() + " DROP CONSTRAINT "
                                + foreignKey.getName());
                        result.processedCount++;
                    } catch (SQLException e) {
                        result.failedCount++;
                        result.message = e.getMessage();
                    }
                }
            }
        } catch (SQLException | DataAccessException e) {
            // As in generateConstraints, a connection failure sets the code to -1.
            result.code = -1;
            result.message = e.getMessage();
        }
        return result;
    }
}
