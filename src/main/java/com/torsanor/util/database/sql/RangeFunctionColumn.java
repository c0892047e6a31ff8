package com.torsanor.util.database.sql;

/**
 * A column ordered by a range function; it holds the sort orders that the ordering takes.
 */
public class RangeFunctionColumn {

    /**
     * The direction of a sorted column, written as SQL writes it.
     */
    public enum SortOrder {
        ASC, DESC;
    }
}
