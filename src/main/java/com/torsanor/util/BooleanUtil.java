package com.torsanor.util;

/**
 * Booleans as the repository stores them: indicator columns hold 1 for true and 0 for false.
 */
public class BooleanUtil {

    public static final Integer I_TRUE = 1;

    public static final Integer I_FALSE = 0;

    /**
     * @return true only for the indicator 1; null and 0 are false
     */
    public static boolean isTrue(Integer indicator) {
        return I_TRUE.equals(indicator);
    }

    /**
     * @return true for Boolean.TRUE; false for false or null
     */
    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }
}
