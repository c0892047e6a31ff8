package com.valmeto.mdm.cs.server;

/**
 * One step of a composite object's REST path: the name of a CO element and, when the step names
 * one record of it, that record's id ("Person/12" gives name Person, id 12; "Address" alone has
 * no id).
 */
public class CoPathItem {

    private String coElementName;

    private String coElementId;

    public CoPathItem() {
    }

    public CoPathItem(String coElementName, String coElementId) {
        this.coElementName = coElementName;
        this.coElementId = coElementId;
    }

    public String getCoElementName() {
        return coElementName;
    }

    public void setCoElementName(String coElementName) {
        this.coElementName = coElementName;
    }

    public String getCoElementId() {
        return coElementId;
    }

    public void setCoElementId(String coElementId) {
        this.coElementId = coElementId;
    }

    @Override
    public String toString() {
        return coElementId == null ? coElementName : coElementName + '/' + coElementId;
    }
}
