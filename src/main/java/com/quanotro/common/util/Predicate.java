package com.quanotro.common.util;

/**
 * A test on a value.
 *
 * @param <T> the type of the value
 */
public interface Predicate<T> {

    /**
     * @return true when the value passes the test
     */
    boolean test(T value);
}
