package com.quanotro.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Parses and writes numbers in the form of a locale.
 */
public final class NumUtil {

    private NumUtil() {
    }

    /**
     * @throws NumberFormatException when the text is not a whole number
     */
    public static Long longValue(String text) {
        return Long.valueOf(text);
    }

    /**
     * @return the number that the whole text writes in the locale's form
     * @throws NumberFormatException when the text, or some of it, is not a number
     */
    public static BigDecimal parseBigDecimal(String text, Locale locale) {
        String trimmed = text == null ? "" : text.trim();
        DecimalFormat format = new DecimalFormat("#,##0.#", DecimalFormatSymbols.getInstance(locale));
        format.setParseBigDecimal(true);
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(trimmed, position);
        if (number == null || position.getIndex() != trimmed.length()) {
            throw new NumberFormatException("Not a number: " + text);
        }
        return (BigDecimal) number;
    }

    /**
     * @return the number in the locale's form without grouping or exponent, with all its digits
     */
    public static String localizeToPlainString(BigDecimal number, Locale locale) {
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(locale));
        format.setMaximumFractionDigits(Math.max(number.scale(), 0));
        format.setMinimumFractionDigits(Math.max(number.scale(), 0));
        return format.format(number);
    }
}
