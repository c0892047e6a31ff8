package com.quanotro.mrm.repository.analyzer;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * What an analysis runs on: the repository of the analyzed objects.
 */
public class AnalyzerContext {

    private final MrmRepository repository;

    public AnalyzerContext(MrmRepository repository) {
        this.repository = repository;
    }

    public MrmRepository getRepository() {
        return repository;
    }
}
