package com.valmeto.mdm.cs.steps;

import commonj.sdo.Property;
import commonj.sdo.helper.DataHelper;

import java.util.Date;

/**
 * Converts values read from the hub (strings, numbers, dates) into the instance class of an SDO
 * data property.
 */
public class BesDataHelper {

    private BesDataHelper() {
    }

    /**
     * Converts with the default helper context's data helper.
     */
    public static Object toPropertyValue(Property property, Object value) {
        return toPropertyValue(DataHelper.INSTANCE, property, value);
    }

    /**
     * @return null for null; the value itself when the property is no data property or the value
     *         is already of its instance class; otherwise the value converted by the data helper
     *         from its string form (a date as an SDO dateTime)
     */
    public static Object toPropertyValue(DataHelper dataHelper, Property property, Object value) {
        if (value == null || !property.getType().isDataType()) {
            return value;
        }
        Class<?> instanceClass = property.getType().getInstanceClass();
        if (instanceClass != null && instanceClass.isInstance(value)) {
            return value;
        }
        String text = value instanceof Date ? dataHelper.toDateTime((Date) value) : value.toString();
        return dataHelper.convert(property, text);
    }
}
