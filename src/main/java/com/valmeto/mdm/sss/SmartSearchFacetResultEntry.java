package com.valmeto.mdm.sss;

import java.io.Serializable;

/**
 * One value of a facet with the number of hits that hold it.
 */
public class SmartSearchFacetResultEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayLabel;

    private int count;

    public SmartSearchFacetResultEntry(String displayLabel, int count) {
        this.displayLabel = displayLabel;
        this.count = count;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
