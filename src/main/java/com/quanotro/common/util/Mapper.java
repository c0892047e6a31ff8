package com.quanotro.common.util;

/**
 * Maps a value to another.
 *
 * @param <F> the type of the value
 * @param <T> the type of the value it maps to
 */
public interface Mapper<F, T> {

    /**
     * @return the value the given one maps to
     */
    T map(F value);
}
