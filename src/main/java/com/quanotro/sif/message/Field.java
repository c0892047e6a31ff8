package com.quanotro.sif.message;

import java.io.Serializable;

/**
 * A named value of a record: the name is the physical column name.
 */
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Object value;

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
