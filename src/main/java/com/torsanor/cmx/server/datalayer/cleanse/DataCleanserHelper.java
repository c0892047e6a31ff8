package com.torsanor.cmx.server.datalayer.cleanse;

/**
 * What the cleanse and match work files have in common.
 */
public final class DataCleanserHelper {

    /**
     * Ends each record of a work file: records may hold line breaks of their own.
     */
    public static final char[] LINE_TERMINATOR_CHAR_ARRAY = {'|', '~', '~', '|', '\n'};

    private DataCleanserHelper() {
    }
}
