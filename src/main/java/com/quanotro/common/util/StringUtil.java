package com.quanotro.common.util;

/**
 * String helpers that the commons libraries lack.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return the text without its trailing whitespace, or null for null
     */
    public static String rtrim(String text) {
        return com.torsanor.util.StringUtil.rtrim(text);
    }

    /**
     * @return the text with its first character in lower case, such as "readCOReturn" for
     *         "ReadCOReturn"; null and empty text as they are
     */
    public static String firstCharToLowerCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * @see com.torsanor.util.StringUtil#padRowid(String)
     */
    public static String padRowid(String rowid) {
        return com.torsanor.util.StringUtil.padRowid(rowid);
    }

    /**
     * @return the text with every occurrence of the target replaced; null stays null
     */
    public static String replace(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement);
    }
}
