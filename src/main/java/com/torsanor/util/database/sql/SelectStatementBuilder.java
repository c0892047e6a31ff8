package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a select statement from its select list, from list and where clause, in the dialect of
 * one database type.
 */
public class SelectStatementBuilder {

    private final List<String> selectList = new ArrayList<>();

    private final List<String> fromList = new ArrayList<>();

    private final DatabaseType databaseType;

    private final WhereClause whereClause;

    public SelectStatementBuilder(DatabaseType databaseType) {
        this.databaseType = databaseType;
        this.whereClause = new WhereClause(SqlBuilderFactory.getSqlStatementBuilderHelper(databaseType));
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    public void addToSelectList(String column) {
        selectList.add(column);
    }

    public void addToSelectList(Column column) {
        selectList.add(column.getSelectListRepresentation(databaseType));
    }

    public void clearSelectList() {
        selectList.clear();
    }

    public void addToFromList(String table) {
        fromList.add(table);
    }

    public void addToFromList(Table table) {
        fromList.add(table.getTableRepresentation());
    }

    public WhereClause getWhereClause() {
        return whereClause;
    }

    /**
     * @return the statement: SELECT, the select list, FROM, the joins and the from list, the where
     *         clause when it has any, and the order by list when it has any; a top row count is
     *         written in the dialect of the database type
     */
    @Override
    public String toString() {
        List<String> from = new ArrayList<>();
        if (!joins.isEmpty()) {
            StringBuilder joined = new StringBuilder(joins.get(0).getLeftTable().getTableRepresentation());
            for (Join join : joins) {
                joined.append(' ').append(join.getJoinRepresentation(databaseType));
            }
            from.add(joined.toString());
        }
        from.addAll(fromList);
        String where = whereClause.toString();
        boolean oracleTop = top > 0 && databaseType == DatabaseType.ORACLE;
        if (oracleTop && orderByList.isEmpty() && groupByList.isEmpty()) {
            where = where.isEmpty() ? "ROWNUM <= " + top : "(" + where + ") AND ROWNUM <= " + top;
        }
        String select = "SELECT " + (top > 0 && databaseType == DatabaseType.SQLSERVER ? "TOP " + top + " " : "")
                + String.join(", ", selectList) + " FROM " + String.join(", ", from)
                + (where.isEmpty() ? "" : " WHERE " + where)
                + (groupByList.isEmpty() ? "" : " GROUP BY " + String.join(", ", groupByList))
                + (orderByList.isEmpty() ? "" : " ORDER BY " + String.join(", ", orderByList));
        if (oracleTop && !(orderByList.isEmpty() && groupByList.isEmpty())) {
            return "SELECT * FROM (" + select + ") WHERE ROWNUM <= " + top;
        }
        if (top > 0 && databaseType == DatabaseType.DB2) {
            return select + " FETCH FIRST " + top + " ROWS ONLY";
        }
        return select;
    }

    /**
     * @return the statement
     * @see #toString()
     */
    public String getSqlStatement() {
        return toString();
    }

    private final List<Join> joins = new ArrayList<>();

    private final List<String> orderByList = new ArrayList<>();

    private int top;

    /**
     * Adds each column of the table, named through the table.
     */
    public void addToSelectList(String table, String[] columns) {
        for (String column : columns) {
            selectList.add(table + "." + column);
        }
    }

    /**
     * Adds a derived table: the statement of the builder under the alias.
     */
    public void addToFromList(SelectStatementBuilder derivedTable, String alias) {
        fromList.add("(" + derivedTable.getSqlStatement() + ") " + alias);
    }

    /**
     * Adds a join; the left table of the first join opens the from list, the later joins follow it.
     */
    public void addJoin(Join join) {
        joins.add(join);
    }

    /**
     * @return the joins, or null when there are none
     */
    public List<Join> getJoins() {
        return joins.isEmpty() ? null : joins;
    }

    public void addOrderBy(OrderBy orderBy) {
        orderByList.add(orderBy.getOrderByRepresentation(databaseType));
    }

    public void addOrderByAscending(String column) {
        orderByList.add(column + " " + OrderByDirection.ASCENDING.getSql());
    }

    public void clearOrderBy() {
        orderByList.clear();
    }

    /**
     * Limits the statement to its first rows; 0 for no limit.
     */
    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Makes this builder a copy of another: its select list, from list, joins, where clause, order
     * by list and row limit.
     */
    public void copyFrom(SelectStatementBuilder other) {
        selectList.clear();
        selectList.addAll(other.selectList);
        fromList.clear();
        fromList.addAll(other.fromList);
        joins.clear();
        joins.addAll(other.joins);
        whereClause.clear();
        whereClause.addToClause(other.whereClause.toString());
        orderByList.clear();
        orderByList.addAll(other.orderByList);
        groupByList.clear();
        groupByList.addAll(other.groupByList);
        top = other.top;
    }

    private final List<String> groupByList = new ArrayList<>();

    public void addOrderByDescending(Column column) {
        addOrderBy(new OrderBy(column, OrderByDirection.DESCENDING));
    }

    /**
     * Adds an order by item as it is written.
     */
    public void addOrderByClause(String orderBy) {
        orderByList.add(orderBy);
    }

    public void addGroupBy(Column column) {
        groupByList.add(column.getColumnRepresentation(databaseType));
    }
}
