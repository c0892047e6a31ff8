package com.valmeto.mdm.cs.server.invoker;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;

import java.util.List;

/**
 * A field of a CO element, with the flags of its column and its static filter.
 */
public interface Field {

    String getName();

    /**
     * @return true when the field's column is a system column
     */
    boolean isSystem();

    /**
     * @return true when the field's column may be written by a put
     */
    boolean isPutable();

    /**
     * @return the operator of the field's filter, or null when it has none
     */
    FilterOperatorElement getFilterOperator();

    /**
     * @return the values of the field's filter, empty when it has none
     */
    List<String> getFilterValues();
}
