package com.quanotro.mrm.repository.change;

import com.quanotro.mrm.repository.beans.changes.ChangeError;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of running a change list: the errors found, and whether an applied change made the
 * composite-object XSD out of date.
 */
public class ExecutionResult {

    private final List<ChangeError> errors;

    private final boolean toResetCompositeObjectsXSD;

    public ExecutionResult(List<ChangeError> errors, boolean toResetCompositeObjectsXSD) {
        this.errors = new ArrayList<>(errors);
        this.toResetCompositeObjectsXSD = toResetCompositeObjectsXSD;
    }

    /**
     * @return true when no error was found
     */
    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<ChangeError> getErrors() {
        return errors;
    }

    public boolean isToResetCompositeObjectsXSD() {
        return toResetCompositeObjectsXSD;
    }
}
