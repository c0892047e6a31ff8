package com.valmeto.mdm.sss;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a smart-search filter: conditions joined by the word AND (in any case), each a field
 * name, an operator ("=" or "IN") and a value. A value may be put in single quotes, a quote in it
 * doubled, so that it may hold spaces and the word AND; a list [a,b] is read to its closing
 * bracket.
 */
public final class SmartSearchQueryToolkit {

    private static final String AND = "AND";

    private static final String IN = "IN";

    private SmartSearchQueryToolkit() {
    }

    /**
     * @return the conditions of the filter in their order
     * @throws IllegalArgumentException when a condition lacks a field, a known operator or a
     *         value, or a quote is not closed
     */
    public static List<Condition> parse(String filter) {
        List<Condition> conditions = new ArrayList<>();
        int[] pos = {0};
        while (true) {
            String field = readField(filter, pos);
            String operator = readOperator(filter, pos, field);
            String value = readValue(filter, pos);
            if (field.isEmpty() || value.isEmpty()) {
                throw new IllegalArgumentException("Incomplete condition at " + pos[0] + " in: " + filter);
            }
            conditions.add(new Condition(field, operator, value));
            skipSpaces(filter, pos);
            if (pos[0] >= filter.length()) {
                return conditions;
            }
            String word = readWord(filter, pos);
            if (!AND.equalsIgnoreCase(word)) {
                throw new IllegalArgumentException("AND expected, found '" + word + "' in: " + filter);
            }
        }
    }

    private static String readField(String filter, int[] pos) {
        skipSpaces(filter, pos);
        int start = pos[0];
        while (pos[0] < filter.length() && isFieldChar(filter.charAt(pos[0]))) {
            pos[0]++;
        }
        return filter.substring(start, pos[0]);
    }

    private static String readOperator(String filter, int[] pos, String field) {
        skipSpaces(filter, pos);
        if (pos[0] < filter.length() && filter.charAt(pos[0]) == '=') {
            pos[0]++;
            return "=";
        }
        String word = readWord(filter, pos);
        if (IN.equals(word.toUpperCase(Locale.ENGLISH))) {
            return IN;
        }
        throw new IllegalArgumentException("Unknown operator '" + word + "' after " + field + " in: " + filter);
    }

    private static String readValue(String filter, int[] pos) {
        skipSpaces(filter, pos);
        if (pos[0] < filter.length() && filter.charAt(pos[0]) == '\'') {
            StringBuilder value = new StringBuilder();
            pos[0]++;
            while (pos[0] < filter.length()) {
                char c = filter.charAt(pos[0]++);
                if (c != '\'') {
                    value.append(c);
                } else if (pos[0] < filter.length() && filter.charAt(pos[0]) == '\'') {
                    value.append(c);
                    pos[0]++;
                } else {
                    return value.toString();
                }
            }
            throw new IllegalArgumentException("Unclosed quote in: " + filter);
        }
        if (pos[0] < filter.length() && filter.charAt(pos[0]) == '[') {
            int end = filter.indexOf(']', pos[0]);
            if (end < 0) {
                throw new IllegalArgumentException("Unclosed list in: " + filter);
            }
            String list = filter.substring(pos[0], end + 1);
            pos[0] = end + 1;
            return list;
        }
        return readWord(filter, pos);
    }

    private static String readWord(String filter, int[] pos) {
        skipSpaces(filter, pos);
        int start = pos[0];
        while (pos[0] < filter.length() && !Character.isWhitespace(filter.charAt(pos[0]))) {
            pos[0]++;
        }
        return filter.substring(start, pos[0]);
    }

    private static void skipSpaces(String filter, int[] pos) {
        while (pos[0] < filter.length() && Character.isWhitespace(filter.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static boolean isFieldChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }
}
