package com.valmeto.mdm.cs.steps;

import java.util.Objects;

/**
 * The identity of an SDO item in a list: the kind of key (such as rowidObject or rowidXref) and
 * its value. Two items with equal keys are the same record.
 */
public class ObjectKey {

    private final String type;

    private final String value;

    public ObjectKey(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectKey)) {
            return false;
        }
        ObjectKey other = (ObjectKey) obj;
        return Objects.equals(type, other.type) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        return type + "=" + value;
    }
}
