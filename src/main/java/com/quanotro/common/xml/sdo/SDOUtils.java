package com.quanotro.common.xml.sdo;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

/**
 * Helpers for SDO data objects.
 */
public final class SDOUtils {

    private SDOUtils() {
    }

    /**
     * @return the data object as an XML document named by its type, or "null" for no object
     */
    public static String toString(DataObject dataObject, HelperContext helperContext) {
        if (dataObject == null) {
            return "null";
        }
        return helperContext.getXMLHelper().save(dataObject, dataObject.getType().getURI(), dataObject.getType().getName());
    }
}
