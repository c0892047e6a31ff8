/*
 * Implements FieldMetadata by reading and writing SDO properties of this data object by name.
 * Strings are read with getString, ints with getInt, flags with getBoolean, nested objects with
 * getDataObject and a cast, and lists with getList. Every setter uses set with the property name,
 * including the four list setters, which pass the caller's list as given instead of copying it and
 * calling setList. A getter and its setter share one property name string, so renaming a property
 * means changing both. BELookupMetadataImpl and CodeLookupMetadataImpl extend this class and
 * inherit all of these properties.
 */
package com.valmeto.mdm.sdo.co.meta;

import java.util.List;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the FieldMetadata type.
 */
public class FieldMetadataImpl extends SDODataObject implements FieldMetadata {

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    public Searchable getSearchable() {
        // searchable has no setter. It is read as a data object and cast to Searchable, with null
        // passing the cast.
        return (Searchable) getDataObject("searchable");
    }

    @Override
    public FieldOperations getOperations() {
        // The operations object is cast to FieldOperations, which holds separate read, create and
        // update entries.
        return (FieldOperations) getDataObject("operations");
    }

    @Override
    public void setOperations(FieldOperations value) {
        set("operations", value);
    }

    @Override
    public String getLabel() {
        return getString("label");
    }

    @Override
    public void setLabel(String value) {
        set("label", value);
    }

    @Override
    public String getDataType() {
        return getString("dataType");
    }

    @Override
    public void setDataType(String value) {
        set("dataType", value);
    }

    @Override
    public int getLength() {
        // Length is read as an int, and the value given to setLength is boxed to an Integer by
        // set.
        return getInt("length");
    }

    @Override
    public void setLength(int value) {
        set("length", value);
    }

    @Override
    public int getTotalDigits() {
        return getInt("totalDigits");
    }

    @Override
    public void setTotalDigits(int value) {
        set("totalDigits", value);
    }

    @Override
    public int getFractionDigits() {
        // Fraction digits are stored apart from total digits. Nothing here checks one against the
        // other.
        return getInt("fractionDigits");
    }

    @Override
    public void setFractionDigits(int value) {
        set("fractionDigits", value);
    }

    @Override
    public boolean isReadOnly() {
        // Each flag is read with getBoolean by its own property name. The getter's "is" prefix is
        // not part of that name, as readOnly shows.
        return getBoolean("readOnly");
    }

    @Override
    public void setReadOnly(boolean value) {
        set("readOnly", value);
    }

    @Override
    public boolean isRequired() {
        return getBoolean("required");
    }

    @Override
    public void setRequired(boolean value) {
        set("required", value);
    }

    @Override
    public boolean isSystem() {
        return getBoolean("system");
    }

    @Override
    public void setSystem(boolean value) {
        set("system", value);
    }

    @Override
    public boolean isFilterable() {
        return getBoolean("filterable");
    }

    @Override
    public void setFilterable(boolean value) {
        set("filterable", value);
    }

    @Override
    public boolean isSortable() {
        return getBoolean("sortable");
    }

    @Override
    public void setSortable(boolean value) {
        set("sortable", value);
    }

    @Override
    public String getDisplayFormat() {
        // The display format is a plain string passed as given. Nothing here parses or checks it.
        return getString("displayFormat");
    }

    @Override
    public void setDisplayFormat(String value) {
        set("displayFormat", value);
    }

    @Override
    public boolean isTrust() {
        return getBoolean("trust");
    }

    @Override
    public void setTrust(boolean value) {
        set("trust", value);
    }

    @Override
    public boolean isApplyNullValues() {
        // applyNullValues is a flag of its own, stored and read like the other booleans.
        return getBoolean("applyNullValues");
    }

    @Override
    public void setApplyNullValues(boolean value) {
        set("applyNullValues", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getDefaultValue() {
        // Returns the property's live list under an unchecked cast, so an element that is not a
        // String fails only when it is read as one.
        return getList("defaultValue");
    }

    /**
     * Passes the caller's list to set without copying it here. The other three list setters do the
     * same.
     */
    @Override
    public void setDefaultValue(List<String> value) {
        set("defaultValue", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getAllowedValues() {
        // Allowed values and forbidden values are two separate lists. Nothing here keeps a value
        // out of both.
        return getList("allowedValues");
    }

    @Override
    public void setAllowedValues(List<String> value) {
        set("allowedValues", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getForbiddenValues() {
        return getList("forbiddenValues");
    }

    @Override
    public void setForbiddenValues(List<String> value) {
        set("forbiddenValues", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getDependents() {
        // Dependents are read through the same kind of live list of strings as the other list
        // properties.
        return getList("dependents");
    }

    @Override
    public void setDependents(List<String> value) {
        set("dependents", value);
    }
}
