/*
 * Builds a DB resource bundle from the change's properties through createProxy in both steps, so
 * the same properties are introspected twice rather than the validated proxy being reused.
 * validate checks the bundle first and then each of its mappings against the bundle's hub object.
 * applyToRepository adds the freshly built bundle to the config that getConfig returns. An
 * introspection failure in either step is registered as an unexpected exception and makes that
 * step return false instead of throwing.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.schema.DbBundle;
import com.quanotro.mrm.repository.beans.schema.DbBundleMapping;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.introspection.DbResourceBundleProxy;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

/**
 * Adds a DB resource bundle to the repository's bundle configuration. The bundle must name a CO
 * lookup (or a node under one) and an existing hub object, and its mapping must name columns of
 * that hub object.
 */
public class AddDbResourceBundleExecution extends DbResourceBundleExecution<AddDbResourceBundle> {

    @Override
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        DbResourceBundleProxy proxy;
        try {
            // validate receives the general Change type, so this cast assumes the bundle change;
            // any other kind throws ClassCastException.
            proxy = createProxy(context, (ChangeWithProperties) change);
        } catch (MrmIntrospectionException e) {
            registerUnexpectedException(context, (AddDbResourceBundle) change, e);
            return false;
        }
        // A failed bundle check returns at once, so mappings are only checked for a bundle that
        // passed.
        if (!validateDbBundle(context, proxy)) {
            return false;
        }
        boolean valid = true;
        // Using &= rather than && keeps checking every mapping after one fails; with no mappings
        // the result stays true. The hub object is looked up again for each mapping.
        for (DbBundleMapping mapping : proxy.getDbBundle().getDbBundleMappings()) {
            valid &= validateMapping(context, mapping, proxy.getDbBundle().findHubObject(context.getRepository()));
        }
        return valid;
    }

    @Override
    public boolean applyToRepository(ExecutionContext context, AddDbResourceBundle change) {
        try {
            // The proxy is rebuilt from the change here, so the bundle added is what the
            // properties produce now.
            DbBundle dbBundle = createProxy(context, change).getDbBundle();
            getConfig(context, change).addDbBundle(dbBundle);
            return true;
        } catch (MrmIntrospectionException e) {
            registerUnexpectedException(context, change, e);
            return false;
        }
    }

    private static DbResourceBundleProxy createProxy(ExecutionContext context, ChangeWithProperties change)
            throws MrmIntrospectionException {
        // Starts from an empty DbBundle, so setProperties only fills in what the change names.
        DbResourceBundleProxy proxy = new DbResourceBundleProxy(new DbBundle());
        MrmIntrospector.setProperties(change.getObjectType(), proxy, change.getProperties(), context.getRepository());
        return proxy;
    }
}
