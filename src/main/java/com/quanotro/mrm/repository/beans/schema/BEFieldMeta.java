/*
 * Holds the metadata of one business entity field as plain mutable properties: XML type and sizes,
 * flags, allowed and forbidden value lists, display format and lookup information. No accessor
 * checks or derives anything; each one reads or writes its own field, so an instance is filled
 * through setters and then read. The read-only and required flags are Boolean objects so that null
 * can mean nothing was configured, while the other flags are primitives that start as false.
 */
package com.quanotro.mrm.repository.beans.schema;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The metadata of a business entity field: its type, sizes, flags, static value lists and lookup.
 */
public class BEFieldMeta {

    private String label;

    /**
     * Qualified name of the XML schema type of the field's values; null until it is set.
     */
    private QName xmlType;

    /**
     * The sizes are Integer objects, so null means no size was given, where a primitive would have
     * read as 0.
     */
    private Integer length;

    private Integer fractionDigits;

    private Integer totalDigits;

    private String uidColumn;

    private boolean system;

    private boolean putable;

    private boolean trust;

    private boolean applyNullValues;

    /**
     * Boxed so that "not configured" stays apart from false; a caller that unboxes a null value
     * here gets a NullPointerException, so it must test for null first.
     */
    private Boolean readOnly;

    private Boolean required;

    /**
     * The setter stores the list it is given, not a copy, so later changes to that list show
     * through this object; null when none was set.
     */
    private List<String> allowedValues;

    private List<String> forbiddenValues;

    private String displayFormat;

    private boolean filterable;

    private boolean sortable;

    /**
     * Stays null for a plain field that has no lookup.
     */
    private LookupInfo lookupInfo;

    private String dependsOn;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public QName getXmlType() {
        return xmlType;
    }

    public void setXmlType(QName xmlType) {
        this.xmlType = xmlType;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getFractionDigits() {
        return fractionDigits;
    }

    public void setFractionDigits(Integer fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public Integer getTotalDigits() {
        return totalDigits;
    }

    public void setTotalDigits(Integer totalDigits) {
        this.totalDigits = totalDigits;
    }

    /**
     * @return the uid of the column behind the field
     */
    public String getUidColumn() {
        return uidColumn;
    }

    public void setUidColumn(String uidColumn) {
        this.uidColumn = uidColumn;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isPutable() {
        return putable;
    }

    public void setPutable(boolean putable) {
        this.putable = putable;
    }

    public boolean isTrust() {
        return trust;
    }

    public void setTrust(boolean trust) {
        this.trust = trust;
    }

    public boolean isApplyNullValues() {
        return applyNullValues;
    }

    public void setApplyNullValues(boolean applyNullValues) {
        this.applyNullValues = applyNullValues;
    }

    /**
     * @return the configured flag, or null when none is configured
     */
    public Boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Passing null returns the flag to the not-configured state.
     */
    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * @return the configured flag, or null when none is configured
     */
    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public List<String> getAllowedValues() {
        return allowedValues;
    }

    public void setAllowedValues(List<String> allowedValues) {
        this.allowedValues = allowedValues;
    }

    public List<String> getForbiddenValues() {
        return forbiddenValues;
    }

    public void setForbiddenValues(List<String> forbiddenValues) {
        this.forbiddenValues = forbiddenValues;
    }

    public String getDisplayFormat() {
        return displayFormat;
    }

    public void setDisplayFormat(String displayFormat) {
        this.displayFormat = displayFormat;
    }

    public boolean isFilterable() {
        return filterable;
    }

    public void setFilterable(boolean filterable) {
        this.filterable = filterable;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    /**
     * @return where the field's values are looked up, or null for a plain field
     */
    public LookupInfo getLookupInfo() {
        return lookupInfo;
    }

    public void setLookupInfo(LookupInfo lookupInfo) {
        this.lookupInfo = lookupInfo;
    }

    /**
     * @return the path of the lookup field whose value this lookup's values depend on, or null
     */
    public String getDependsOn() {
        return dependsOn;
    }
}
