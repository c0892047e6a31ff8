package com.valmeto.mdm.sdo.cs.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the CoFilter type.
 */
public class CoFilterImpl extends SDODataObject implements CoFilter {

    @Override
    public CoFilterNode getObject() {
        return (CoFilterNode) getDataObject("object");
    }

    @Override
    public void setObject(CoFilterNode value) {
        set("object", value);
    }
}
