/*
 * Reports what a task hierarchy relies on: its parent, and the CO hierarchy in the repository's CO
 * configuration that has the same name. Nothing is reported as depending on it.
 */
package com.quanotro.mrm.repository.analyzer;

import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TaskHierarchy;
import com.quanotro.mrm.repository.util.GlobalUidUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * TaskHierarchy analyzer
 */
public class TaskHierarchyDependencyAnalyzer implements Analyzer<TaskHierarchy> {

    @Override
    public Set<String> getDependents(AnalyzerContext context, TaskHierarchy value) {
        // Collections.emptySet is immutable, so callers cannot add to the returned set.
        return Collections.emptySet();
    }

    @Override
    public Set<String> getSupporters(AnalyzerContext context, TaskHierarchy value) {
        Set<String> supporters = new HashSet<>();
        MrmRepository repository = context.getRepository();

        // The parent is added without a null check, so every value passed in is expected to have
        // one.
        supporters.add(GlobalUidUtil.getUidString(repository, value.getParent()));

        COConfig coConfig = repository.getCOConfig();
        if (coConfig != null) {
            // Matched by name only; with no CO config or no match, the parent is the sole
            // supporter.
            Optional<COHierarchy> cooHierarchy = coConfig.findHierarchy(value.getName());
            if (cooHierarchy.isPresent()) {
                supporters.add(GlobalUidUtil.getUidString(repository, cooHierarchy.get()));
            }
        }

        return supporters;
    }
}
