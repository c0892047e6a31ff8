/*
 * Applies a modify change to a CO hierarchy relationship. The relationship is found by the change
 * id and its proxy receives the change's properties. The last-update time is then stamped on the
 * parent hierarchy, not on the relationship. Validation chains the inherited check with the rules
 * used when adding a hierarchy relationship.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.QuanotroObjectProvider;
import com.quanotro.mrm.repository.introspection.COHierarchyRelationshipProxy;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

public class ModifyCOHierarchyRelationshipExecution extends ModifyCORelationshipExecution<ModifyCOHierarchyRelationship> {

    @Override
    public boolean validate(final ExecutionContext context, final Change change) throws Exception {

        boolean validation = super.validate(context, change);

        // The add-time relationship rules run only when the inherited check passed.
        if (validation) {
            validation = AddCOHierarchyRelationshipExecution.validateCoHierarchyRelationship(context, change);
        }

        return validation;
    }

    @Override
    public boolean applyToRepository(final ExecutionContext context, final ModifyCOHierarchyRelationship change) {
    	try {
            MrmRepository repository = context.getRepository();
            String relUid = change.getId();
            QuanotroObjectProvider relObject = repository.findObjectByQuanotroObjectUid(relUid);
            // The object found by the id must have a COHierarchyRelationshipProxy as its data
            // object, or the cast fails.
            COHierarchyRelationshipProxy coRelationshipProxy = (COHierarchyRelationshipProxy) MrmRepository.getDataObject(relObject);

            MrmIntrospector.setProperties(change.getObjectType(), coRelationshipProxy, change.getProperties(), repository);
            COHierarchy coHierarchy = coRelationshipProxy.getCORelationship().getParent(); 
            updateLastUpdate(coHierarchy);
            
            return true;
        } catch (MrmIntrospectionException e) {
            // An introspection failure is recorded and returns false before the parent hierarchy
            // is stamped.
            registerUnexpectedException(context, change, e);
            return false;
        }
	}

}
