package com.torsanor.util.database.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a select statement from its select list, from list and where clause.
 */
public class SelectStatementBuilder {

    private final List<String> selectList = new ArrayList<>();

    private final List<String> fromList = new ArrayList<>();

    private final WhereClause whereClause = new WhereClause();

    public void addToSelectList(String column) {
        selectList.add(column);
    }

    public void addToFromList(String table) {
        fromList.add(table);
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
}
