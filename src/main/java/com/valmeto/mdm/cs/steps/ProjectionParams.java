package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.CoFilter;

/**
 * Inputs of a projection: the CO filter of the read, the filter as the request sent it when it
 * named a view, the output filter, and whether system fields stay.
 */
public class ProjectionParams {

    private CoFilter coFilter;

    private CoFilter viewFilter;

    private CoFilter outputFilter;

    private boolean readSystemFields;

    public CoFilter getCoFilter() {
        return coFilter;
    }

    public void setCoFilter(CoFilter coFilter) {
        this.coFilter = coFilter;
    }

    public CoFilter getViewFilter() {
        return viewFilter;
    }

    public void setViewFilter(CoFilter viewFilter) {
        this.viewFilter = viewFilter;
    }

    public CoFilter getOutputFilter() {
        return outputFilter;
    }

    public void setOutputFilter(CoFilter outputFilter) {
        this.outputFilter = outputFilter;
    }

    public boolean isReadSystemFields() {
        return readSystemFields;
    }

    public void setReadSystemFields(boolean readSystemFields) {
        this.readSystemFields = readSystemFields;
    }
}
