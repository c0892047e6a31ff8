package com.torsanor.util.database.sql;

/**
 * The operators that join the conditions of a where clause.
 */
public enum LogicalOperator {
    AND, OR;
}
