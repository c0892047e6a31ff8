package com.torsanor.util.database.ddl;

import com.torsanor.util.database.DatabaseType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the statement that creates a table from its columns.
 */
public class CreateTableBuilder {

    private final String tableName;

    private final List<ColumnDdl> columns = new ArrayList<>();

    public CreateTableBuilder(String tableName) {
        this.tableName = tableName;
    }

    public void addColumn(ColumnDdl column) {
        columns.add(column);
    }

    /**
     * @return CREATE TABLE name (column definitions) in the dialect of the database type
     */
    public String getDdlText(DatabaseType databaseType) {
        List<String> definitions = new ArrayList<>();
        for (ColumnDdl column : columns) {
            definitions.add(column.getDdlText(databaseType));
        }
        return "CREATE TABLE " + tableName + " (" + String.join(", ", definitions) + ")";
    }
}
