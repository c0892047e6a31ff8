/*
 * Qualified names of four SDO simple types, held as constants; the class cannot be instantiated.
 */
package com.quanotro.common.xml.sdo;

import javax.xml.namespace.QName;

/**
 * The SDO simple types, named in the commonj.sdo namespace.
 */
public final class SDOSimpleTypeFactory {

    private static final String SDO_URI = "commonj.sdo";

    public static final QName STRING = new QName(SDO_URI, "String");

    public static final QName DATE = new QName(SDO_URI, "Date");

    /**
     * Holds Int, which XmlSchemaModel maps to xs:int, not the SDO type Integer.
     */
    public static final QName INTEGER = new QName(SDO_URI, "Int");

    public static final QName DECIMAL = new QName(SDO_URI, "Decimal");

    private SDOSimpleTypeFactory() {
    }
}
