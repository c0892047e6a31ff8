/*
 * Holds the name and value of one property of a change, as MrmIntrospector reads them to find and
 * call a setter. Equality and hash code take both the name and the value. toString gives
 * "name=value", for example "label=Customer", and MrmIntrospector puts this form into its error
 * messages.
 */
package com.quanotro.mrm.repository.introspection;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named property value of a change, typed as the proxy of the changed object takes it.
 */
public class Property implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Object value;

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Property && Objects.equals(name, ((Property) o).name)
                && Objects.equals(value, ((Property) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
