package com.valmeto.mdm.cs.util;

/**
 * Marks the current thread as running a business entity update that may restore deleted records:
 * while it is set, a put that the hub state rules would refuse as a restore restores the record.
 */
public final class BeCustomHSMFlag {

    private static final ThreadLocal<Boolean> FLAG = new ThreadLocal<>();

    private BeCustomHSMFlag() {
    }

    public static void set(boolean value) {
        FLAG.set(value);
    }

    public static void unset() {
        FLAG.remove();
    }

    /**
     * @return true while the flag is set to true on this thread
     */
    public static boolean get() {
        return Boolean.TRUE.equals(FLAG.get());
    }
}
