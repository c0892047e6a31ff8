package com.quanotro.mrm.repository.internal.validation.repository;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.validation.ValidationError;

import java.util.ArrayList;
import java.util.List;

/**
 * One run of checks against a repository: the errors the checks found, in the order they found
 * them.
 */
public class ValidationContext {

    private final MrmRepository repository;

    private final List<ValidationError> errors = new ArrayList<>();

    public ValidationContext(MrmRepository repository) {
        this.repository = repository;
    }

    public MrmRepository getRepository() {
        return repository;
    }

    /**
     * @return the live list of the errors found
     */
    public List<ValidationError> getErrors() {
        return errors;
    }

    public void addError(ValidationError error) {
        errors.add(error);
    }
}
