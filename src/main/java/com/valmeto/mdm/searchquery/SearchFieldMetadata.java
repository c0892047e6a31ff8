package com.valmeto.mdm.searchquery;

/**
 * A field of a search query template: its path in the business entity and whether a query must
 * search on it.
 */
public class SearchFieldMetadata {

    private String name;

    private boolean mandatory;

    public SearchFieldMetadata() {
    }

    public SearchFieldMetadata(String name, boolean mandatory) {
        this.name = name;
        this.mandatory = mandatory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
}
