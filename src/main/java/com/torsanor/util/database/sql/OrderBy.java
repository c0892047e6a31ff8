package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

/**
 * A column of an order by list with its direction.
 */
public class OrderBy {

    private final Column column;

    private final OrderByDirection direction;

    public OrderBy(Column column, OrderByDirection direction) {
        this.column = column;
        this.direction = direction;
    }

    /**
     * @return the column followed by ASC or DESC
     */
    public String getOrderByRepresentation(DatabaseType databaseType) {
        return column.getColumnRepresentation(databaseType) + " " + direction.getSql();
    }
}
