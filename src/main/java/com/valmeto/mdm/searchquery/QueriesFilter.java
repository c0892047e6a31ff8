/*
 * Builds a predicate over SearchQuery objects and exposes it through matches. create adds one
 * equality check for each filter parameter that is set and joins them with AND, so a parameter
 * left null places no restriction. createMetNameFilter instead compares the query's derived
 * metadata name for a given user. The predicate is fixed at construction and reused by every
 * matches call.
 */
package com.valmeto.mdm.searchquery;

import com.quanotro.common.util.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A class representing a filter for querying of {@link SearchQuery}s
 *
 */
public class QueriesFilter {

    /**
     * An interface for obtaining a value for a specific field
     * of a SearchQuery instance
     *
     * @param <V> type of the field
     */
    interface ValueExtractor<V> {
        /**
         * May return null, which QueryPredicate compares like any other value.
         */
        V getValue(SearchQuery searchQuery);
    }

    /**
     * Predicate for testing of a query field
     */
    static class QueryPredicate<V> implements Predicate<SearchQuery> {

        private V expected;
        private ValueExtractor<V> extractor;

        QueryPredicate(V expected, ValueExtractor<V> extractor) {
            this.expected = expected;
            this.extractor = extractor;
        }

        @Override
        public boolean test(SearchQuery v) {
            // Objects.equals treats two nulls as equal. create never passes a null expected value
            // because it skips null parameters, but createMetNameFilter passes queryName as given.
            return Objects.equals(extractor.getValue(v), expected);
        }
    }

    /**
     * Composite predicate for multiple fields
     */
    private static class CompositePredicate implements Predicate<SearchQuery> {

        private final List<Predicate<SearchQuery>> predicates;

        CompositePredicate(List<Predicate<SearchQuery>> predicates) {
            this.predicates = predicates;
        }

        @Override
        public boolean test(SearchQuery v) {
            // Checks run in list order and stop at the first one that fails.
            for (Predicate<SearchQuery> predicate : predicates) {
                if (!predicate.test(v)) {
                    return false;
                }
            }

            // An empty list reaches here at once, so a filter built from all-null parameters
            // matches every query.
            return true;
        }
    }

    private final Predicate<SearchQuery> predicate;

    private QueriesFilter(Predicate<SearchQuery> predicate) {
        this.predicate = predicate;
    }

    /**
     * Creates a filter from the specified parameters
     *
     * @param filter provided filter
     * @return created queries filter
     */
    public static QueriesFilter create(QueriesFilterParams filter) {
        List<Predicate<SearchQuery>> predicates = new ArrayList<>();
        // Each Optional chain adds a predicate only for a non-null parameter. Example:
        // publicQuery=true and type="extended" with the rest null gives two predicates, and a
        // query then passes only if isPublicQuery() is true and getType() equals "extended".
        Optional.ofNullable(filter.getPublicQuery())
                .map(b -> new QueryPredicate<>(b, SearchQuery::isPublicQuery))
                .ifPresent(predicates::add);
        Optional.ofNullable(filter.getBusinessEntity())
                .map(s -> new QueryPredicate<>(s, SearchQuery::getBusinessEntity))
                .ifPresent(predicates::add);
        Optional.ofNullable(filter.getName())
                .map(s -> new QueryPredicate<>(s, SearchQuery::getName))
                .ifPresent(predicates::add);
        Optional.ofNullable(filter.getType())
                .map(s -> new QueryPredicate<>(s, SearchQuery::getType))
                .ifPresent(predicates::add);


        return new QueriesFilter(new CompositePredicate(predicates));
    }

    public static QueriesFilter createMetNameFilter(String queryName, String userName) {
        // queryName must be the full metadata name built by SearchQueryMetName, the owner part
        // plus a space plus the query name. Example: a private query "Daily" of user U matches ("U
        // Daily", "U"), and a public one matches ("PUBLIC Daily", any user).
        return new QueriesFilter(new QueryPredicate<>(queryName, searchQuery -> SearchQueryMetName.getMetName(searchQuery, userName)));
    }

    public boolean matches(SearchQuery searchQuery) {
        return predicate.test(searchQuery);
    }
}
