package com.torsanor.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * String helpers of the hub.
 */
public final class StringUtil {

    /** The length of a rowid column: rowids are stored blank-padded to it. */
    public static final int ROWID_LENGTH = 14;

    private StringUtil() {
    }

    /**
     * @return the text padded with blanks on the right to the length; longer text and null are
     *         returned as they are
     */
    public static String pad(String text, int length) {
        if (text == null || text.length() >= length) {
            return text;
        }
        StringBuilder padded = new StringBuilder(text);
        while (padded.length() < length) {
            padded.append(' ');
        }
        return padded.toString();
    }

    /**
     * @return the rowid padded as rowid columns store it
     */
    public static String padRowid(String rowid) {
        return pad(rowid, ROWID_LENGTH);
    }

    /**
     * @return the text without trailing blanks; null stays null
     */
    public static String rtrim(String text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * @return true for null and the empty string
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * @return the text with every occurrence of the part replaced; null stays null
     */
    public static String replace(String text, String part, String replacement) {
        return text == null ? null : text.replace(part, replacement);
    }

    public static String firstCharToLowerCase(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * @return the properties the text holds in properties file form; empty for null
     */
    public static Properties propertiesFromString(String text) {
        Properties properties = new Properties();
        if (text != null) {
            try {
                properties.load(new StringReader(text));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }
}
