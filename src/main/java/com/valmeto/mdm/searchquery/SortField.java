package com.valmeto.mdm.searchquery;

/**
 * A field a saved search query sorts its results by, ascending or descending.
 */
public class SortField extends QueryField {

    private boolean ascending = true;

    public SortField() {
    }

    public SortField(String name, boolean ascending) {
        super(name);
        this.ascending = ascending;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
