package com.quanotro.mrm.repository.analyzer;

import java.util.Set;

/**
 * Finds what depends on an object of the repository, and what it depends on, each named by its
 * global uid string.
 *
 * @param <T> the type of the objects analyzed
 */
public interface Analyzer<T> {

    /**
     * @return the uids of the objects that refer to the value and would break without it
     */
    Set<String> getDependents(AnalyzerContext context, T value);

    /**
     * @return the uids of the objects the value refers to and cannot exist without
     */
    Set<String> getSupporters(AnalyzerContext context, T value);
}
