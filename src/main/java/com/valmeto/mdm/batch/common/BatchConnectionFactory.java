package com.valmeto.mdm.batch.common;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the connections of batch jobs to a registered database. H2, which stands in for the
 * database servers here, has no storage settings and tells no row count for CREATE TABLE ... AS
 * SELECT: a batch connection to H2 leaves the Oracle storage clauses (NOLOGGING, TABLESPACE name,
 * PARALLEL (DEGREE n)) out of the statements it runs, and counts the rows of a table it creates
 * from a select, as Oracle reports them. Closing it commits its work, as the Oracle driver does
 * (H2 rolls it back). H2 has no session date format: setting one (ALTER SESSION SET NLS_...) does
 * nothing. Where a GROUP BY after a derived table names a column that the select list also names as
 * an aggregate of it (MAX(X) X), H2 would take the aggregate, and Oracle takes the column: the
 * connection qualifies the column with the derived table's alias.
 */
public final class BatchConnectionFactory {

    private static final Pattern STORAGE_CLAUSES = Pattern
            .compile("(?i)\\s(NOLOGGING|TABLESPACE\\s+\\S+|PARALLEL\\s*\\(\\s*DEGREE\\s+\\d+\\s*\\))(?=\\s|$)");

    private static final Pattern SESSION_FORMAT = Pattern.compile("(?is)\\s*ALTER\\s+SESSION\\s+SET\\s+NLS_\\w+\\s*=.*");

    private static final Pattern GROUP_BY_AFTER_ALIAS = Pattern
            .compile("(?i)\\)\\s*(\\w+)\\s+GROUP\\s+BY\\s+([\\w\\s,]+?)(?=\\))");

    private static final Pattern CREATE_AS_SELECT = Pattern.compile("(?is)\\s*CREATE\\s+TABLE\\s+(\\S+)\\s+AS\\s+SELECT\\s.*");

    private BatchConnectionFactory() {
    }

    /**
     * @return a new connection to the database of the id, in its schema, whose work the caller
     *         commits
     */
    public static Connection createConnection(String databaseId)
            throws ReposException, DataAccessException, SQLException {
        return createConnection(databaseId, true);
    }

    /**
     * @param useDBTx whether the caller commits (auto-commit off)
     * @return a new connection to the database of the id, in its schema
     */
    public static Connection createConnection(String databaseId, boolean useDBTx)
            throws ReposException, DataAccessException, SQLException {
        ConnectionData connectionData = ReposDatabase.getDatabaseById(databaseId).getConnection();
        Connection connection = connectionData.getDatabaseConnection();
        connection.setAutoCommit(!useDBTx);
        if (!connection.getMetaData().getURL().startsWith("jdbc:h2:")) {
            return connection;
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
                withoutStorageClauses(connection));
    }

    private static InvocationHandler withoutStorageClauses(Object target) {
        return (proxy, method, args) -> {
            if (target instanceof Connection && "close".equals(method.getName()) && !((Connection) target).isClosed()
                    && !((Connection) target).getAutoCommit()) {
                ((Connection) target).commit();
            }
            if (args != null && args.length > 0 && args[0] instanceof String) {
                if (target instanceof Statement && SESSION_FORMAT.matcher((String) args[0]).matches()) {
                    return method.getReturnType() == boolean.class ? (Object) false : (Object) 0;
                }
                args[0] = qualifyGroupByColumns(STORAGE_CLAUSES.matcher((String) args[0]).replaceAll(""));
            }
            try {
                Object result = method.invoke(target, args);
                Matcher created = args != null && args.length == 1 && "executeUpdate".equals(method.getName())
                        ? CREATE_AS_SELECT.matcher((String) args[0]) : null;
                if (created != null && created.matches()) {
                    try (Statement count = ((Statement) target).getConnection().createStatement();
                            ResultSet rows = count.executeQuery("SELECT COUNT(*) FROM " + created.group(1))) {
                        rows.next();
                        return rows.getInt(1);
                    }
                }
                if (result instanceof Statement && method.getReturnType() == Statement.class) {
                    return Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[] {Statement.class},
                            withoutStorageClauses(result));
                }
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
    }

    private static String qualifyGroupByColumns(String sql) {
        Matcher groupBy = GROUP_BY_AFTER_ALIAS.matcher(sql);
        StringBuffer result = new StringBuffer();
        while (groupBy.find()) {
            StringBuilder columns = new StringBuilder();
            for (String column : groupBy.group(2).trim().split("\\s*,\\s*")) {
                boolean aggregated = Pattern.compile("(?i)\\b(MAX|MIN|SUM|AVG|COUNT)\\(\\s*" + column + "\\s*\\)\\s+(AS\\s+)?"
                        + column + "\\b").matcher(sql).find();
                columns.append(columns.length() == 0 ? "" : ", ").append(aggregated ? groupBy.group(1) + "." : "")
                        .append(column);
            }
            groupBy.appendReplacement(result, Matcher.quoteReplacement(") " + groupBy.group(1) + " GROUP BY " + columns + " "));
        }
        return groupBy.appendTail(result).toString();
    }
}
