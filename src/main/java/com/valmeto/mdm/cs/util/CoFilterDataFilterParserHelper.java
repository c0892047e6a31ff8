package com.valmeto.mdm.cs.util;

import com.torsanor.util.database.DataType;

import java.util.Date;

import javax.xml.bind.DatatypeConverter;

/**
 * Wildcards and dates of CO filter values. A filter value writes "*" for any characters; the
 * database writes "%".
 */
public final class CoFilterDataFilterParserHelper {

    public static final String BE_ANY_CHARS_WILDCARD = "*";

    public static final String DB_ANY_CHARS_WILDCARD = "%";

    private CoFilterDataFilterParserHelper() {
    }

    /**
     * @return true when the value holds the any-characters wildcard of a filter
     */
    public static boolean hasTextWildCard(String value) {
        return value != null && value.contains(BE_ANY_CHARS_WILDCARD);
    }

    /**
     * @return the value with each filter wildcard written as the database's
     */
    public static String beToDbWildcard(String value) {
        return value.replace(BE_ANY_CHARS_WILDCARD, DB_ANY_CHARS_WILDCARD);
    }

    /**
     * Parses the value of a DATE or TIMESTAMP column, written as an XML schema date
     * (2020-01-31) or date-time (2020-01-31T10:15:00, with optional fraction and zone).
     *
     * @throws IllegalArgumentException when the text is no such date or the type no date type
     */
    public static Date parseDate(String value, DataType type) {
        if (type != DataType.DATE && type != DataType.TIMESTAMP) {
            throw new IllegalArgumentException(type + " is not a date type");
        }
        return value.indexOf('T') >= 0 ? DatatypeConverter.parseDateTime(value).getTime()
                : DatatypeConverter.parseDate(value).getTime();
    }
}
