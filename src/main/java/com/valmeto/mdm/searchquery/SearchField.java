package com.valmeto.mdm.searchquery;

/**
 * A field a saved search query searches on, with the value it searches for.
 */
public class SearchField extends QueryField {

    private String value;

    public SearchField() {
    }

    public SearchField(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
