package com.quanotro.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers on collections.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * @return a new list of the values the mapper gives for the collection's values, in the
     *         collection's order
     */
    public static <F, T> List<T> mapToList(Collection<? extends F> values, Mapper<? super F, ? extends T> mapper) {
        List<T> mapped = new ArrayList<>(values.size());
        for (F value : values) {
            mapped.add(mapper.map(value));
        }
        return mapped;
    }

    /**
     * @return the values the mapper gives for the collection's values, in the collection's order
     */
    public static <F, T> List<T> map(Collection<? extends F> values, Mapper<? super F, ? extends T> mapper) {
        return mapToList(values, mapper);
    }

    /**
     * @return true when the collection is null or empty
     */
    public static boolean safeEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }
}
