package com.torsanor.cmx.server.datalayer.access;

import com.valmeto.mdm.dba.deala.Row;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row held as its column values by column name. Subclasses give the columns typed accessors;
 * the row remembers whether it was read from the database, so that committing it updates the row
 * instead of inserting a new one.
 */
public abstract class AbstractDataObject extends Row implements DataObject, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final String primaryKeyColumn;

    private boolean persisted;

    protected AbstractDataObject(String primaryKeyColumn) {
        this.primaryKeyColumn = primaryKeyColumn;
    }

    @Override
    public String getPrimaryKey() {
        return getString(primaryKeyColumn);
    }

    @Override
    public void setPrimaryKey(String primaryKey) {
        set(primaryKeyColumn, primaryKey);
    }

    @Override
    public Object get(String column) {
        return values.get(column);
    }

    @Override
    public boolean has(String column) {
        return values.containsKey(column);
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }

    @Override
    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }

    protected Integer getInteger(String column) {
        Object value = values.get(column);
        return value == null ? null : ((Number) value).intValue();
    }

    protected Long getLong(String column) {
        Object value = values.get(column);
        return value == null ? null : ((Number) value).longValue();
    }

    protected BigDecimal getDecimal(String column) {
        Object value = values.get(column);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    protected Timestamp getTimestamp(String column) {
        return (Timestamp) values.get(column);
    }

    protected byte[] getBytes(String column) {
        return (byte[]) values.get(column);
    }

    Map<String, Object> getValues() {
        return values;
    }

    String getPrimaryKeyColumn() {
        return primaryKeyColumn;
    }

    boolean isPersisted() {
        return persisted;
    }

    void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    private boolean deleted;

    /**
     * Marks the row so that committing it deletes it from its table.
     */
    public void markAsDeleted() {
        deleted = true;
    }

    boolean isDeleted() {
        return deleted;
    }

    /**
     * @return the names of the columns set on the row, in the order they were first set
     */
    public java.util.Set<String> getFieldNames() {
        return values.keySet();
    }

    /**
     * @return true when the column was set on the row, to null or to a value
     */
    public boolean isSet(String column) {
        return values.containsKey(column);
    }
}
