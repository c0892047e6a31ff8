package com.quanotro.sif.message;

/**
 * A foreign key value given by the source key of the referenced record in a source system instead
 * of its rowid: "sourceKey|systemName" in the form the put resolves through the cross-reference
 * rows of the referenced base object.
 */
public final class XrefKey {

    /** Stands between the source key and the system name. */
    public static final String SEPARATOR = "|";

    /** Starts every source-key value, so that it cannot be read as a rowid. */
    public static final String PREFIX = "XREF:";

    private XrefKey() {
    }

    /**
     * @return the value that names the record of the system by its source key
     */
    public static String sourceKey(String sourceKey, String systemName) {
        return PREFIX + sourceKey + SEPARATOR + systemName;
    }

    /**
     * @return whether the value names a record by its source key
     */
    public static boolean isSourceKey(Object value) {
        return value instanceof String && ((String) value).startsWith(PREFIX)
                && ((String) value).lastIndexOf(SEPARATOR) > PREFIX.length() - 1;
    }

    /**
     * @return the source key and the system name of a source-key value
     */
    public static String[] parse(String value) {
        int separator = value.lastIndexOf(SEPARATOR);
        return new String[] {value.substring(PREFIX.length(), separator), value.substring(separator + 1)};
    }
}
