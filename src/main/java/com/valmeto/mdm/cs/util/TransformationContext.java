package com.valmeto.mdm.cs.util;

/**
 * Settings of the transformations run in the current thread.
 */
public final class TransformationContext {

    private static final ThreadLocal<Boolean> IGNORE_EMPTY_INPUT = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private TransformationContext() {
    }

    /**
     * @return true when a transformation without any input value leaves its target untouched; false
     *         unless set in this thread
     */
    public static boolean isIgnoreEmptyInput() {
        return IGNORE_EMPTY_INPUT.get();
    }

    public static void setIgnoreEmptyInput(boolean ignoreEmptyInput) {
        IGNORE_EMPTY_INPUT.set(ignoreEmptyInput);
    }
}
