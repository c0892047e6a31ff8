package com.valmeto.mdm.jdbc.authentication.tools;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.logging.Logger;

/**
 * Loads JDBC drivers from jar files named in the settings and registers each driver they declare
 * (META-INF/services/java.sql.Driver) with the DriverManager.
 */
public enum JDBCDriverURLClassLoader {
    INSTANCE;

    /**
     * Registers the drivers of the jars; drivers already registered from earlier jars stay.
     */
    public synchronized void loadJDBCJars(URL[] urls) {
        if (urls.length == 0) {
            return;
        }
        URLClassLoader loader = new URLClassLoader(urls, JDBCDriverURLClassLoader.class.getClassLoader());
        for (Driver driver : ServiceLoader.load(Driver.class, loader)) {
            try {
                DriverManager.registerDriver(new LoadedDriver(driver));
            } catch (SQLException e) {
                throw new IllegalStateException("Could not register JDBC driver " + driver.getClass().getName(), e);
            }
        }
    }

    /**
     * A driver from another class loader, which the DriverManager only hands connections to
     * through a driver of its caller's loader.
     */
    private static final class LoadedDriver implements Driver {

        private final Driver driver;

        LoadedDriver(Driver driver) {
            this.driver = driver;
        }

        @Override
        public Connection connect(String url, Properties info) throws SQLException {
            return driver.connect(url, info);
        }

        @Override
        public boolean acceptsURL(String url) throws SQLException {
            return driver.acceptsURL(url);
        }

        @Override
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
            return driver.getPropertyInfo(url, info);
        }

        @Override
        public int getMajorVersion() {
            return driver.getMajorVersion();
        }

        @Override
        public int getMinorVersion() {
            return driver.getMinorVersion();
        }

        @Override
        public boolean jdbcCompliant() {
            return driver.jdbcCompliant();
        }

        @Override
        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            return driver.getParentLogger();
        }
    }
}
