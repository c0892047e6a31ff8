package com.torsanor.util.database.sql;

/**
 * A table of a from list, with an optional alias.
 */
public class Table {

    private final String name;

    private final String alias;

    public Table(String name) {
        this(name, null);
    }

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    /**
     * @return the table name followed by its alias when it has one
     */
    public String getTableRepresentation() {
        return alias == null ? name : name + " " + alias;
    }
}
