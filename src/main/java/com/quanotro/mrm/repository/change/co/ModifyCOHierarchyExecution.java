/*
 * Applies a modify change to an existing CO hierarchy. The hierarchy is found by the change id,
 * its proxy receives the change's properties through MrmIntrospector, and then its last-update
 * time is stamped. Validation runs the inherited type check first and then the same hierarchy
 * rules used when adding a hierarchy.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.QuanotroObjectProvider;
import com.quanotro.mrm.repository.introspection.COHierarchyProxy;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

/**
 * ModifyCOHierarchyExecution.
 * 
 * Change Execution class for ModifyCOHierarchy
 * 
 */
public class ModifyCOHierarchyExecution extends COChangeExecution<ModifyCOHierarchy> {

    @Override
    public boolean applyToRepository(final ExecutionContext context, final ModifyCOHierarchy change) {
        try {
            MrmRepository repository = context.getRepository();
            String relUid = change.getId();
            QuanotroObjectProvider relObject = repository.findObjectByQuanotroObjectUid(relUid);
            COHierarchyProxy coHierarchyProxy = (COHierarchyProxy) MrmRepository.getDataObject(relObject);

            MrmIntrospector.setProperties(change.getObjectType(), coHierarchyProxy, change.getProperties(), repository);
            
            COHierarchy coHierarchy = coHierarchyProxy.getCoHierarchy(); 
            updateLastUpdate(coHierarchy);
            
            return true;
        } catch (MrmIntrospectionException e) {
            // If an introspection failure occurs, it is recorded and false is returned before the
            // timestamp is updated.
            registerUnexpectedException(context, change, e);
            return false;
        }

    }

    @Override
    public boolean validate(final ExecutionContext context, final Change change) throws Exception {

        // The add-time hierarchy rules run only when the inherited check passed.
        boolean validation = super.validate(context, change);

        if (validation) {
            validation = AddCOHierarchyExecution.validateCoHierarchy(context, change);
        }
        return validation;
    }

}
