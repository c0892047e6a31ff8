/*
 * Immutable identifier that pairs a row id with a name. Jackson builds it from the JSON properties
 * "name" and "rowid", and equality and hashing use both values, so two instances with the same
 * pair are interchangeable as map keys or set members.
 */
package com.valmeto.mdm.cs.steps.merge.validation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.apache.commons.lang.Validate;

public class BeId {

    private final String rowid;

    private final String name;

    @JsonCreator
    public BeId(
            @JsonProperty("name") final String name,
            @JsonProperty("rowid") final String rowId) {
        // Validate.notEmpty throws IllegalArgumentException for null or empty strings, so both
        // fields are non-null afterwards and equals can call rowid.equals directly.
        Validate.notEmpty(rowId);
        Validate.notEmpty(name);
        this.rowid = rowId;
        this.name = name;
    }

    public String getRowid() {
        return rowid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowid, name);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BeId boId = (BeId) o;
        return rowid.equals(boId.rowid) &&
                name.equals(boId.name);
    }

    @Override
    public String toString() {
        return "BeId{" +
                "rowid='" + rowid + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
