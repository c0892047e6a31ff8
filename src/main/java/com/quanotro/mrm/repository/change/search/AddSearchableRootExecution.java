/*
 * Validates and applies a change that makes a CO root searchable. The root is built from the
 * change's properties by the introspector, added to the searchable CO configuration, and then has
 * its last update stamped.
 */
package com.quanotro.mrm.repository.change.search;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.schema.SearchableRoot;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.introspection.SearchableRootProxy;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

/**
 * Makes a CO root searchable: adds its searchable root to the searchable CO configuration.
 */
public class AddSearchableRootExecution extends SearchableCOChangeExecution<AddSearchableRoot> {

    @Override
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        return validateSearchableRoot(context, (ChangeWithProperties) change);
    }

    @Override
    public boolean applyToRepository(ExecutionContext context, AddSearchableRoot change) {
        try {
            // The cast holds only when the change's object type makes the introspector return a
            // SearchableRootProxy.
            SearchableRootProxy proxy = (SearchableRootProxy) MrmIntrospector.createObject(change.getObjectType(),
                    change.getProperties(), context.getRepository());
            SearchableRoot root = proxy.getSearchableRoot();
            // The root is added as is, with no search for an existing root of the same name first.
            getConfig(context, change).addSearchableRoot(root);
            updateLastUpdate(root);
            return true;
        } catch (MrmIntrospectionException e) {
            registerUnexpectedException(context, change, e);
            return false;
        }
    }
}
