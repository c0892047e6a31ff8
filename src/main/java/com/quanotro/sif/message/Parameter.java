package com.quanotro.sif.message;

import com.torsanor.util.database.DataType;

import java.io.Serializable;

/**
 * A value bound to a ? placeholder of a statement, with the name of its data type; a record's
 * fields are named values of this kind.
 */
public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object value;

    private String dataType;

    public Object getValue() {
        return value;
    }

    /**
     * @return the name of the value's data type (a DataType name), or null when not given
     */
    public String getDataType() {
        return dataType;
    }

    public void setValue(Object value, String dataType) {
        this.value = value;
        this.dataType = dataType;
    }

    public Parameter() {
    }

    /**
     * A parameter of the value, of type VARCHAR for a string, TIMESTAMP for a date, else of no
     * named type.
     */
    public Parameter(Object value) {
        setValue(value, value instanceof String ? DataType.VARCHAR.name()
                : value instanceof java.util.Date ? DataType.TIMESTAMP.name() : null);
    }

    public void setStringValue(String value) {
        setValue(value, DataType.VARCHAR.name());
    }

    /**
     * @return the value as text, or null
     */
    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    /**
     * @return the value, a date, or null
     */
    public java.util.Date getDateValue() {
        return (java.util.Date) value;
    }

    /**
     * @return the value, a number, as a whole number, or null
     */
    public java.math.BigInteger getBigIntegerValue() {
        return value == null ? null : value instanceof java.math.BigInteger ? (java.math.BigInteger) value
                : java.math.BigInteger.valueOf(((Number) value).longValue());
    }

    /**
     * Sets the value, keeping the data type.
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
