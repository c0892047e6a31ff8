package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers of the searches that keep their results in temp tables: the connection data to create
 * them with and the parts of their names that keep the tables of one server apart from those of
 * another and from each other.
 */
public final class SearchQueryBvtUtil {

    /** Drawn once for this server, so that servers sharing a database name their tables apart. */
    private static final String TEMP_TABLE_SUFFIX =
            Integer.toString(36 * 36 * 36 + new SecureRandom().nextInt(35 * 36 * 36 * 36), 36).toUpperCase();

    private static final AtomicInteger NAME_INC = new AtomicInteger();

    private SearchQueryBvtUtil() {
    }

    /**
     * @return the connection data as the connection data that opens its own JDBC connections,
     *         which every database registered with the hub has
     */
    public static AbstractConnectionData getJDBCConnection(ConnectionData connectionData) {
        return (AbstractConnectionData) connectionData;
    }

    /**
     * @return the four base-36 characters that name this server's temp tables
     */
    public static String getBvtTempTableSuffix() {
        return TEMP_TABLE_SUFFIX;
    }

    /**
     * @return the next number of this server's temp tables, from 1
     */
    public static int getNameInc() {
        return NAME_INC.incrementAndGet();
    }
}
