package com.torsanor.util.database.sql;

/**
 * An aggregate function of a select list.
 */
public enum Function {
    COUNT, MIN, MAX, SUM, AVG;
}
