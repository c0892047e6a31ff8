package com.valmeto.mdm.util;

/**
 * Whether the current thread's work runs in database transactions that the code itself begins and
 * commits (rather than a container's).
 */
public final class DBTrxUtil {

    private static final ThreadLocal<Boolean> DB_TRX = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private DBTrxUtil() {
    }

    public static boolean get() {
        return DB_TRX.get();
    }

    public static void set(boolean dbTrx) {
        DB_TRX.set(dbTrx);
    }
}
