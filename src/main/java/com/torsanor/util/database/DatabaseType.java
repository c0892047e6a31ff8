package com.torsanor.util.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The database servers the hub speaks. The type is taken from a JDBC URL or an open connection;
 * an H2 URL (H2 stands in for the servers here) maps by its MODE setting.
 */
public enum DatabaseType {
    ORACLE("ORACLE", "Oracle"),
    SQLSERVER("MSSQL", "MSSQLServer"),
    DB2("DB2", "DB2");

    private static final Pattern H2_MODE = Pattern.compile("(?i);MODE=(\\w+)");

    private static final Pattern HOST = Pattern.compile("(?://|@)([^:/;?]+)");

    private final String representation;

    private final String h2Mode;

    DatabaseType(String representation, String h2Mode) {
        this.representation = representation;
        this.h2Mode = h2Mode;
    }

    /**
     * The name under which the repository stores this type.
     */
    public String getDatabaseRepresentation() {
        return representation;
    }

    /**
     * Maps a stored name (ORACLE, MSSQL, DB2, or the enum name) to its type; null when unknown.
     */
    public static DatabaseType mapFromDatabaseRepresentation(String representation) {
        for (DatabaseType type : values()) {
            if (type.representation.equalsIgnoreCase(representation) || type.name().equalsIgnoreCase(representation)) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return the type of the server the URL names, or null for a URL of no known server
     */
    public static DatabaseType getDatabaseType(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("jdbc:oracle:")) {
            return ORACLE;
        }
        if (lower.startsWith("jdbc:sqlserver:") || lower.startsWith("jdbc:jtds:sqlserver:")) {
            return SQLSERVER;
        }
        if (lower.startsWith("jdbc:db2:")) {
            return DB2;
        }
        if (lower.startsWith("jdbc:h2:")) {
            Matcher matcher = H2_MODE.matcher(url);
            if (matcher.find()) {
                for (DatabaseType type : values()) {
                    if (type.h2Mode.equalsIgnoreCase(matcher.group(1))) {
                        return type;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the type of the server the connection is to
     * @throws IllegalStateException when the connection's URL cannot be read
     */
    public static DatabaseType getDatabaseType(Connection connection) {
        try {
            return getDatabaseType(connection.getMetaData().getURL());
        } catch (SQLException e) {
            throw new IllegalStateException("The connection's URL cannot be read", e);
        }
    }

    /**
     * @return the host a server URL names after // or @, or null for a URL with no host, such as
     *         that of an embedded database
     */
    public String getHostFromConnectionUrl(String url) {
        Matcher matcher = HOST.matcher(url == null ? "" : url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * @return true when the other type is this one
     */
    public boolean isSameDatabase(DatabaseType other) {
        return this == other;
    }

    /**
     * @return the string concatenation operator of the database: "+" on SQL Server, "||" otherwise
     */
    public String getConcatSymbol() {
        return this == SQLSERVER ? "+" : "||";
    }
}
