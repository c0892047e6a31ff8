package com.quanotro.mrm.repository.beans.schema;

/**
 * An input or output that no config holds: one built by the code for a transformation it makes.
 */
public class VirtualInOut implements InOut {

    private final String name;

    private final String field;

    private final String value;

    public VirtualInOut(String name, String field, String value) {
        this.name = name;
        this.field = field;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getField() {
        return field;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * @return false; a virtual slot never passes a null on
     */
    @Override
    public boolean isNullValue() {
        return false;
    }
}
