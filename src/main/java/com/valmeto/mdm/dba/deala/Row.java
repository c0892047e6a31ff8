package com.valmeto.mdm.dba.deala;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row read by a query: its column values by upper-case column label, as Deala reads them.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    /**
     * A row that keeps its values itself, as the typed rows of the tables do.
     */
    protected Row() {
        this.values = new LinkedHashMap<>();
    }

    /**
     * @return the value of the column of the name, in any case; null when the row has none
     */
    public Object get(String column) {
        return values.get(column.toUpperCase());
    }

    /**
     * @return the value of the column as a string, or null
     */
    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    /**
     * @return true when the row has the column, even with a null value
     */
    public boolean has(String column) {
        return values.containsKey(column.toUpperCase());
    }
}
