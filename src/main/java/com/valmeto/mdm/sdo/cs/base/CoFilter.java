package com.valmeto.mdm.sdo.cs.base;

/**
 * A CO filter: the filter node of the element read.
 */
public interface CoFilter {

    CoFilterNode getObject();

    void setObject(CoFilterNode value);
}
