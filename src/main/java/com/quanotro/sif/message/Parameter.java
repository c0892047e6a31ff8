package com.quanotro.sif.message;

import java.io.Serializable;

/**
 * A value bound to a ? placeholder of a statement, with the name of its data type.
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
}
