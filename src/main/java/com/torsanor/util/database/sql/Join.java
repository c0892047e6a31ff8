package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

/**
 * A join of two tables on one column of each: the left table, the kind of join, the right table
 * and the condition that the left column equals the right one.
 */
public class Join {

    private final JoinType joinType;

    private final Table leftTable;

    private final Table rightTable;

    private final Column leftColumn;

    private final Column rightColumn;

    public Join(JoinType joinType, Table leftTable, Table rightTable, Column leftColumn, Column rightColumn) {
        this.joinType = joinType;
        this.leftTable = leftTable;
        this.rightTable = rightTable;
        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
    }

    public Table getLeftTable() {
        return leftTable;
    }

    public Table getRightTable() {
        return rightTable;
    }

    /**
     * @return the join without its left table: "LEFT OUTER JOIN right ON left.a = right.b"
     */
    public String getJoinRepresentation(DatabaseType databaseType) {
        return joinType.getSql() + " " + rightTable.getTableRepresentation() + " ON "
                + leftColumn.getColumnRepresentation(databaseType) + " = "
                + rightColumn.getColumnRepresentation(databaseType);
    }
}
