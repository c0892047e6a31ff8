/*
 * Declares a field's metadata as getter and setter pairs for its name, label, type, size, flags
 * and display format, with lists for default, allowed and forbidden values and for dependents.
 * BELookupMetadata and CodeLookupMetadata extend it with lookup data.
 */
package com.valmeto.mdm.sdo.co.meta;

import java.util.List;

/**
 * The metadata of a field of a business entity node, with what the user may do with it.
 */
public interface FieldMetadata {

    String getName();

    void setName(String value);

    /**
     * Unlike the other single values, searchable has no setter here, so through this interface it
     * can only be read.
     */
    Searchable getSearchable();

    FieldOperations getOperations();

    void setOperations(FieldOperations value);

    String getLabel();

    void setLabel(String value);

    String getDataType();

    void setDataType(String value);

    /**
     * Length, total digits and fraction digits are three separate ints, and none of them is
     * derived from another.
     */
    int getLength();

    void setLength(int value);

    int getTotalDigits();

    void setTotalDigits(int value);

    int getFractionDigits();

    void setFractionDigits(int value);

    boolean isReadOnly();

    void setReadOnly(boolean value);

    boolean isRequired();

    void setRequired(boolean value);

    boolean isSystem();

    void setSystem(boolean value);

    boolean isFilterable();

    void setFilterable(boolean value);

    boolean isSortable();

    void setSortable(boolean value);

    String getDisplayFormat();

    void setDisplayFormat(String value);

    boolean isTrust();

    void setTrust(boolean value);

    boolean isApplyNullValues();

    void setApplyNullValues(boolean value);

    /**
     * Returns a list, so a field may carry more than one default value.
     */
    List<String> getDefaultValue();

    void setDefaultValue(List<String> value);

    List<String> getAllowedValues();

    void setAllowedValues(List<String> value);

    List<String> getForbiddenValues();

    void setForbiddenValues(List<String> value);

    List<String> getDependents();

    void setDependents(List<String> value);
}
