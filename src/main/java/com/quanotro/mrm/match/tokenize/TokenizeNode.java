package com.quanotro.mrm.match.tokenize;

/**
 * A row read for tokenizing: its table number, its rowid and the values of the table's physical
 * match columns.
 */
public class TokenizeNode {

    private final int tableNumber;

    private final String rowId;

    private final StringBuilder[] values;

    private String userDefinedPopulation;

    public TokenizeNode(int tableNumber, String rowId, String[] values) {
        this.tableNumber = tableNumber;
        this.rowId = rowId;
        this.values = new StringBuilder[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = new StringBuilder(values[i] == null ? "" : values[i]);
        }
    }

    public int getTableNumber() {
        return tableNumber;
    }

    public String getRowId() {
        return rowId;
    }

    public StringBuilder getDataValue(int column) {
        return values[column];
    }

    public void setDataValue(int column, String value) {
        values[column].setLength(0);
        values[column].append(value);
    }

    /**
     * Sets the match population the record names of its own, or null.
     */
    public void setUserDefinedPopulation(String population) {
        this.userDefinedPopulation = population;
    }
}
