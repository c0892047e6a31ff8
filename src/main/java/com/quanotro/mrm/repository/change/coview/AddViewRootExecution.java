/*
 * Builds a ViewRoot from an AddViewRoot change and adds it to the repository's view configuration.
 * The change's object type and properties go to MrmIntrospector.createObject, the resulting
 * ViewRootProxy yields the ViewRoot, and that root is registered with the view config.
 */
package com.quanotro.mrm.repository.change.coview;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.introspection.ViewRootProxy;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

/**
 * This class is responsible for creating a ViewRoot
 *
 */
public class AddViewRootExecution extends ViewChangeExecution<AddViewRoot> {

    @Override
    public boolean applyToRepository(ExecutionContext context, AddViewRoot change) {
        try {
            MrmRepository repository = context.getRepository();
            ViewRootProxy proxy = (ViewRootProxy) MrmIntrospector.createObject(
                    change.getObjectType(), change.getProperties(), repository);
            ViewRoot viewRoot = proxy.getViewRoot();
            repository.getViewConfig().addViewRoot(viewRoot);
            return true;
        } catch (MrmIntrospectionException e) {
            // An introspection failure is recorded on the context against this change, and the
            // result is false instead of an exception.
            registerUnexpectedException(context, change, e);
            return false;
        }
    }

}
