package com.quanotro.sif.server;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.UserExitConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The transaction of one request: connection data for the ORS that hands out one connection, with
 * auto-commit off, for the whole request. Closing it does not end it; the router commits it when
 * the request succeeds and rolls it back when it fails.
 */
final class RequestTransaction {

    private final ConnectionData ors;

    private final ConnectionData connectionData;

    private Connection connection;

    RequestTransaction(ConnectionData ors) {
        this.ors = ors;
        this.connectionData = (ConnectionData) Proxy.newProxyInstance(ConnectionData.class.getClassLoader(),
                new Class<?>[] {ConnectionData.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDatabaseConnection":
                            return shared();
                        case "endDatabaseConnectionQuietly":
                            return null;
                        default:
                            return invoke(ors, method, args);
                    }
                });
    }

    ConnectionData getConnectionData() {
        return connectionData;
    }

    private Connection shared() throws DataAccessException, SQLException {
        if (connection == null) {
            Connection opened = ors.getDatabaseConnection();
            opened.setAutoCommit(false);
            connection = opened;
        }
        return UserExitConnectionData.keepOpen(connection);
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Commits the request's work, or rolls it back, and closes the connection.
     */
    void end(boolean commit) throws SQLException {
        if (connection == null) {
            return;
        }
        try {
            if (commit) {
                connection.commit();
            } else {
                connection.rollback();
            }
        } finally {
            ors.endDatabaseConnectionQuietly(connection);
        }
    }
}
