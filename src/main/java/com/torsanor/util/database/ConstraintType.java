package com.torsanor.util.database;

/**
 * The kinds of key constraints of a table.
 */
public enum ConstraintType {
    FOREIGN_KEY, UNIQUE_INDEX, NON_UNIQUE_INDEX
}
