package com.torsanor.cmx.server.datalayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * Connection data a user exit runs with: every connection it hands out is the connection of the
 * hub process that called the user exit, in that process's transaction; closing it leaves it open
 * for the process.
 */
public class UserExitConnectionData extends AbstractConnectionData {

    private final Connection connection;

    public UserExitConnectionData(ConnectionData ors, Connection connection) {
        super(ors.getDatabaseId(), ors.getConnectionUrl(), null, null, null);
        this.connection = connection;
        setUseDBTx(true);
        setConnectedUser(ors.getConnectedUser());
    }

    @Override
    protected Connection openConnection() {
        return keepOpen(connection);
    }

    /**
     * @return the connection, where close does nothing
     */
    public static Connection keepOpen(Connection connection) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, method, args) -> {
                    if ("close".equals(method.getName())) {
                        return null;
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
