package com.torsanor.util.database.sql;

import com.torsanor.util.database.DatabaseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds an insert statement of one row into a table, its values bound as parameters.
 */
public class InsertStatementBuilder {

    private final DatabaseType databaseType;

    private final List<String> columnList = new ArrayList<>();

    private String tableToInsertInto;

    public InsertStatementBuilder(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    public void setTableToInsertInto(String tableToInsertInto) {
        this.tableToInsertInto = tableToInsertInto;
    }

    public void addToColumnList(String column) {
        columnList.add(column);
    }

    /**
     * @return INSERT INTO table (a, b) VALUES (?, ?), one parameter for each column in its order
     */
    public String prepareStatement() {
        return "INSERT INTO " + tableToInsertInto + " (" + String.join(", ", columnList) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columnList.size(), "?")) + ")";
    }
}
