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
 * from a select, as Oracle reports them.
 */
public final class BatchConnectionFactory {

    private static final Pattern STORAGE_CLAUSES = Pattern
            .compile("(?i)\\s(NOLOGGING|TABLESPACE\\s+\\S+|PARALLEL\\s*\\(\\s*DEGREE\\s+\\d+\\s*\\))(?=\\s|$)");

    private static final Pattern CREATE_AS_SELECT = Pattern.compile("(?is)\\s*CREATE\\s+TABLE\\s+(\\S+)\\s+AS\\s+SELECT\\s.*");

    private BatchConnectionFactory() {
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
            if (args != null && args.length > 0 && args[0] instanceof String) {
                args[0] = STORAGE_CLAUSES.matcher((String) args[0]).replaceAll("");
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
}
