package com.quanotro.mrm.repository.beans.schema;

/**
 * An input or output of a transformation: a named slot read from or written to a field, given
 * by its path relative to the group, or a constant value.
 */
public interface InOut {

    /**
     * @return the slot's name, which pairs an input with an output of the same transformation
     */
    String getName();

    /**
     * @return the field's path relative to the group, or null for a constant
     */
    String getField();

    /**
     * @return the constant value, or null
     */
    String getValue();

    /**
     * @return true when a null is passed on as a value
     */
    boolean isNullValue();
}
