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
     * @return the statement: SELECT, the select list, FROM, the from list, and the where clause
     *         when it has any
     */
    @Override
    public String toString() {
        String where = whereClause.toString();
        return "SELECT " + String.join(", ", selectList) + " FROM " + String.join(", ", fromList)
                + (where.isEmpty() ? "" : " WHERE " + where);
    }

    /**
     * @return the statement
     * @see #toString()
     */
    public String getSqlStatement() {
        return toString();
    }
}
