package com.torsanor.util.appserver;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the application server's naming service: an in-memory JNDI context for running the
 * hub in one process without an EJB container. The start binds the beans and data sources that the
 * code looks up; every InitialContext made with this factory sees the same bindings.
 */
public class LocalExecution implements InitialContextFactory {

    private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<>();

    /**
     * @return the name under which the settings select local execution, this factory's class name
     */
    public static String getTypeName() {
        return LocalExecution.class.getName();
    }

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        return new InitialContext(true) {
            @Override
            public Object lookup(String name) throws NamingException {
                Object value = BINDINGS.get(name);
                if (value == null) {
                    throw new NameNotFoundException(name);
                }
                return value;
            }

            @Override
            public void bind(String name, Object value) {
                BINDINGS.put(name, value);
            }

            @Override
            public void rebind(String name, Object value) {
                BINDINGS.put(name, value);
            }

            @Override
            public void unbind(String name) {
                BINDINGS.remove(name);
            }

            @Override
            public void close() {
            }
        };
    }
}
