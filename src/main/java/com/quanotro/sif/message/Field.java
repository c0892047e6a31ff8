package com.quanotro.sif.message;

/**
 * A named value of a record: the name is the physical column name.
 */
public class Field extends Parameter {

    private static final long serialVersionUID = 1L;

    private String name;

    public Field(String name, Object value) {
        this.name = name;
        setValue(value, null);
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the value, of no named type.
     */
    public void setValue(Object value) {
        setValue(value, null);
    }

    /**
     * A field without name or value; both are set afterwards.
     */
    public Field() {
    }

    public void setName(String name) {
        this.name = name;
    }
}
