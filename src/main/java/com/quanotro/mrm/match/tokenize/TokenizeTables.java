package com.quanotro.mrm.match.tokenize;

import com.torsanor.cmx.server.datalayer.ConnectionData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tables a base object's match columns are read from for tokenizing: its match input view
 * (table 0, keyed by ROWID_OBJECT) and the child tables its match paths lead to, each with its own
 * key column and the column that holds its parent's key. A table's logical columns are its match
 * columns, each read from its source columns; match columns with the same source columns share one
 * physical column, the source columns' values joined by a blank. After processTables the tables
 * are numbered depth first from table 0, which has depth 1.
 */
public class TokenizeTables implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The key column of table 0. */
    public static final String BASE_KEY = "ROWID_OBJECT";

    private final String concat;

    private final List<Table> tables = new ArrayList<>();

    private final List<Table> ordered = new ArrayList<>();

    public TokenizeTables(String baseTableName, ConnectionData connectionData) {
        this.concat = connectionData.getDatabaseType() == null ? "||"
                : connectionData.getDatabaseType().getConcatSymbol();
        tables.add(new Table(baseTableName, 0, null, null, BASE_KEY, false));
    }

    /**
     * Adds the child table under the parent table (under table 0 when the parent is not known yet),
     * unless the child is known already.
     *
     * @param parentKeyField the child's column that holds the parent's key
     * @param childKeyField the child's key column
     */
    public void createParent(String parentTable, String childTable, String parentKeyField, String childKeyField,
            boolean checkForMissingChildren) {
        if (find(childTable) != null) {
            return;
        }
        Table parent = find(parentTable);
        if (parent == null) {
            parent = new Table(parentTable, tables.size(), tables.get(0), BASE_KEY, "ROWID_" + parentTable.substring(5),
                    false);
            tables.add(parent);
        }
        tables.add(new Table(childTable, tables.size(), parent, parentKeyField, childKeyField, checkForMissingChildren));
    }

    /**
     * Adds a source column of a match column of the table.
     */
    public void addTableData(String table, String logicalColumn, String physicalColumn) {
        find(table).logical.computeIfAbsent(logicalColumn, name -> new ArrayList<>()).add(physicalColumn);
    }

    /**
     * Numbers the tables depth first and gives each logical column its physical column.
     */
    public void processTables() {
        ordered.clear();
        order(tables.get(0), 1);
        for (Table table : ordered) {
            table.physical.clear();
            table.logicalNames = new ArrayList<>(table.logical.keySet());
            table.sameAs = new short[table.logicalNames.size()];
            for (int i = 0; i < table.logicalNames.size(); i++) {
                List<String> sources = table.logical.get(table.logicalNames.get(i));
                if (!table.physical.contains(sources)) {
                    table.physical.add(sources);
                }
                table.sameAs[i] = (short) table.physical.indexOf(sources);
            }
        }
    }

    private void order(Table table, int depth) {
        table.depth = depth;
        ordered.add(table);
        table.children.clear();
        for (Table child : tables) {
            if (child.parent == table) {
                table.children.add(child);
                order(child, depth + 1);
            }
        }
    }

    private Table find(String name) {
        for (Table table : tables) {
            if (table.name.equalsIgnoreCase(name)) {
                return table;
            }
        }
        return null;
    }

    public int getNumOfTables() {
        return ordered.size();
    }

    public short[] getNumOfPhysicalColumns() {
        short[] counts = new short[ordered.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = (short) ordered.get(i).physical.size();
        }
        return counts;
    }

    public short[] getNumOfColumns() {
        short[] counts = new short[ordered.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = (short) ordered.get(i).logicalNames.size();
        }
        return counts;
    }

    public String getTableColumnLogicalName(int table, int column) {
        return ordered.get(table).logicalNames.get(column);
    }

    public short getTableColumnSameAsPhysicalColumnNumber(int table, int column) {
        return ordered.get(table).sameAs[column];
    }

    /**
     * @return whether each table is the other, or one lies under the other
     */
    public boolean[][] getDependencyArray() {
        boolean[][] dependency = new boolean[ordered.size()][ordered.size()];
        for (int i = 0; i < ordered.size(); i++) {
            for (int j = 0; j < ordered.size(); j++) {
                dependency[i][j] = isUnder(ordered.get(i), ordered.get(j)) || isUnder(ordered.get(j), ordered.get(i));
            }
        }
        return dependency;
    }

    private static boolean isUnder(Table table, Table ancestor) {
        for (Table current = table; current != null; current = current.parent) {
            if (current == ancestor) {
                return true;
            }
        }
        return false;
    }

    public int getDepth(int table) {
        return ordered.get(table).depth;
    }

    public int getDepth(String tableName) {
        return find(tableName).depth;
    }

    /**
     * @return the select of the table's physical columns, then its key column and, for a child
     *         table, the column of its parent's key
     */
    public String getSelect(int table) {
        Table t = ordered.get(table);
        StringBuilder select = new StringBuilder("SELECT ");
        for (List<String> sources : t.physical) {
            select.append(sources.size() == 1 ? sources.get(0)
                    : "TRIM(" + String.join(" " + concat + " ' ' " + concat + " ", sources) + ")").append(", ");
        }
        select.append(t.keyField);
        if (t.parent != null) {
            select.append(", ").append(t.parentKeyField);
        }
        return select.append(" FROM ").append(t.name).toString();
    }

    /**
     * @return for a child table, the condition on its parent's key, a parameter; nothing for table 0
     */
    public String getWhere(int table) {
        Table t = ordered.get(table);
        return t.parent == null ? "" : " WHERE " + t.parentKeyField + " = ?";
    }

    public String getOrderBy(int table) {
        return " ORDER BY " + ordered.get(table).keyField;
    }

    public int getNumberOfChildren(int table) {
        return ordered.get(table).children.size();
    }

    public int getChildTableNumber(int table, int childNumber) {
        return ordered.indexOf(ordered.get(table).children.get(childNumber));
    }

    public String getTableName(int table) {
        return ordered.get(table).name;
    }

    /**
     * @return whether a record without rows in the table is left out
     */
    public boolean isInnerJoin(int table) {
        return ordered.get(table).innerJoin;
    }

    public boolean isInnerJoin(String tableName) {
        return find(tableName).innerJoin;
    }

    /**
     * @return the place of the table's key column in its select, counted from 0
     */
    public int getTableRowidColNum(int table) {
        return ordered.get(table).physical.size();
    }

    /**
     * @return the number the table was added under, before processTables
     */
    public int getInternalTableNumber(int table) {
        return ordered.get(table).internalNumber;
    }

    /**
     * @return the name of the table's parent table, or null for table 0
     */
    public String getParent(String tableName) {
        Table table = find(tableName);
        return table.parent == null ? null : table.parent.name;
    }

    private static final class Table implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        private final int internalNumber;

        private final Table parent;

        private final String parentKeyField;

        private final String keyField;

        private final boolean innerJoin;

        private final Map<String, List<String>> logical = new LinkedHashMap<>();

        private final List<List<String>> physical = new ArrayList<>();

        private final List<Table> children = new ArrayList<>();

        private List<String> logicalNames = new ArrayList<>();

        private short[] sameAs = new short[0];

        private int depth;

        Table(String name, int internalNumber, Table parent, String parentKeyField, String keyField, boolean innerJoin) {
            this.name = name;
            this.internalNumber = internalNumber;
            this.parent = parent;
            this.parentKeyField = parentKeyField;
            this.keyField = keyField;
            this.innerJoin = innerJoin;
        }
    }
}
