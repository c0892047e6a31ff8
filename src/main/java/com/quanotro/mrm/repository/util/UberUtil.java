package com.quanotro.mrm.repository.util;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * Small helpers shared across the hub.
 */
public class UberUtil {

    /**
     * @return true when both are null or they are equal
     */
    public static boolean safeEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * @return true when both are null or they are equal once leading and trailing blanks are
     *         removed, as CHAR columns pad their values
     */
    public static boolean equalsTrimmed(String a, String b) {
        return a == null || b == null ? a == b : a.trim().equals(b.trim());
    }

    /**
     * @return the class whose code called this method, for naming its logger
     */
    public static Class<?> getThisClass() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
    }

    /**
     * @return true when a property value stands for the boolean: a Boolean, a text "true" or
     *         "false" in any case, or a number 1 or 0
     */
    public static boolean equalsProperty(Object value, boolean expected) {
        if (value instanceof Boolean) {
            return (Boolean) value == expected;
        } else if (value instanceof Number) {
            return (((Number) value).intValue() != 0) == expected;
        } else if (value instanceof String) {
            return ((String) value).trim().equalsIgnoreCase(String.valueOf(expected));
        }
        return false;
    }

    /**
     * @return the name with its first letter in upper case, as "billToAddress" gives
     *         "BillToAddress"
     */
    public static String toUpperCamelCase(String name) {
        return StringUtils.capitalize(name);
    }
}
