package com.quanotro.common.db;

import org.apache.log4j.Logger;

/**
 * Database helpers shared by the hub code.
 */
public final class DBUtil {

    private static final Logger LOG = Logger.getLogger(DBUtil.class);

    private DBUtil() {
    }

    /**
     * Closes a connection, statement or result set, logging instead of throwing when it fails; null
     * is ignored.
     */
    public static void closeQuietly(AutoCloseable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Exception e) {
            LOG.warn("Could not close " + resource + ": " + e.getMessage(), e);
        }
    }
}
