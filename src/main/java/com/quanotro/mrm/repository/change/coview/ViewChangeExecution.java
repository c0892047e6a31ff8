package com.quanotro.mrm.repository.change.coview;

import com.quanotro.mrm.repository.beans.schema.ViewConfig;
import com.quanotro.mrm.repository.change.BasicChange;
import com.quanotro.mrm.repository.change.XMLUpsertExecution;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

/**
 * An execution of changes to the view config of the repository.
 *
 * @param <T> the kind of change
 */
public abstract class ViewChangeExecution<T extends BasicChange> extends XMLUpsertExecution<T, ViewConfig> {

    @Override
    protected ViewConfig getConfig(ExecutionContext context, T change) {
        return context.getRepository().getViewConfig();
    }
}
