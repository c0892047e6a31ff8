package com.valmeto.mdm.dba.deala;

/**
 * Names the rows of a table to select and lock: the table, a filter with parameter markers, and
 * the filter's values.
 */
public class RowsLocker {

    private final String tableName;

    private String filter;

    private Object[] parameters = new Object[0];

    public RowsLocker(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public void setParameters(Object... parameters) {
        this.parameters = parameters;
    }
}
