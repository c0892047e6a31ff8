/*
 * Adds a relationship to an existing CO hierarchy, using the shared relationship validation of
 * AddCORelationshipExecution plus rules specific to hierarchies. applyToRepository builds the
 * relationship through MrmIntrospector from the change's properties and finds the parent hierarchy
 * by the change's parent uid. It then attaches the relationship to that parent and stamps the
 * parent's last update. validate adds a direction check and a name-uniqueness check to the
 * inherited checks. For a modify, any value absent from the change is read from the relationship
 * already stored under the change id.
 */
package com.quanotro.mrm.repository.change.co;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.DirectionElement;
import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.QuanotroObjectProvider;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.introspection.COHierarchyRelationshipProxy;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;
import com.quanotro.mrm.repository.util.COUtil;

import java.util.Set;
import java.util.concurrent.Callable;

public class AddCOHierarchyRelationshipExecution extends AddCORelationshipExecution<AddCOHierarchyRelationship> {

	@Override
	public boolean applyToRepository(ExecutionContext context, AddCOHierarchyRelationship change) {
		try {
			// get the repository
          MrmRepository repository = context.getRepository();
			// create COHierarchyRelationshipProxy
          COHierarchyRelationshipProxy coRelationshipProxy = (COHierarchyRelationshipProxy)MrmIntrospector.createObject(
              change.getObjectType(), change.getProperties(), repository );
			// get the CORelationship
			COHierarchyRelationship coRelationship = coRelationshipProxy.getCORelationship();
			// get the parentId
            String parentUid = change.getParentId();
            // find the CoHierarchy out of parent id
            QuanotroObjectProvider provider = repository.findObjectByQuanotroObjectUid( parentUid );
            // The parent uid must resolve to a COHierarchy; any other object makes this cast throw
            // ClassCastException, which the catch below does not handle.
            COHierarchy coHierarchy = (COHierarchy)provider;
			// associate the CORelationship with the CoHierarchy
			coHierarchy.addCoHierarchyRelationship( coRelationship );
			// The timestamp is updated on the parent hierarchy, not on the new relationship.
			updateLastUpdate(coHierarchy);
			return true;
		} catch ( MrmIntrospectionException e ) {
			registerUnexpectedException( context, change, e );
			return false;
		}
	}
	
	@Override
	public boolean validate(ExecutionContext context, Change change) throws Exception {
	    // super.validate is AddCORelationshipExecution.validate, so the hub-object and from/to
	    // checks run first, and the hierarchy checks run only when all of them pass.
	    if ( super.validate( context, change ) ) {
	        return validateCoHierarchyRelationship( context, change );
	    }
	    return false;
	}

	/**
	 * Additional validations for CO Hierarchy Relationship
	 * @param context
	 * @param change
	 * @return true if the configuration is valid; false otherwise
	 * @throws Exception
	 */
	static boolean validateCoHierarchyRelationship(ExecutionContext context, Change change) throws Exception {
		boolean valid = true;

		ChangeWithProperties changeWithProperties = (ChangeWithProperties) change;

		MrmRepository repository = context.getRepository();
		// This is null when the change id names no stored object. Otherwise any property the
		// change omits falls back to the stored relationship's value.
		final COHierarchyRelationship existingRel =
			(COHierarchyRelationship) repository.findObjectByQuanotroObjectUid(changeWithProperties.getId());
		// The callable runs only when existingRel is non-null, so the dereference inside it is
		// reached only for a modify.
		String direction = getPropertyValue(changeWithProperties, existingRel, "direction", new Callable<String>() {//$NON-NLS-1$
		    @Override
		    public String call() throws Exception {
                return existingRel.getDirection().value();
	        }
		});
		String name = getPropertyValue(changeWithProperties, existingRel, "name", new Callable<String>() {//$NON-NLS-1$
            @Override
            public String call() throws Exception {
                return existingRel.getName();
            }
        });
		// Only the two entity-to-entity directions are accepted. Any other result of fromValue
		// creates the invalid-direction error, with the raw direction string as a parameter.
		if (DirectionElement.fromValue(direction) != DirectionElement.ENTITY_1_TO_ENTITY_2
				&& DirectionElement.fromValue(direction) != DirectionElement.ENTITY_2_TO_ENTITY_1 ) {
            ChangeError error = context.createError("co.hierarchy.relationship.invalid_direction");//$NON-NLS-1$
            error.getParameters().add(changeWithProperties.getId());
            error.getParameters().add(direction);
            valid = false;
        }
        // The relationship's own current name is removed from the set returned by allBeNames. This
        // way a modify that keeps its name, for example existing "A" sent again as "A", is not
        // reported as a duplicate.
        Set<String> uniqueElementNames = COUtil.allBeNames(repository);
        // Remove own name from the set of unique names if changing name
        if (existingRel != null) {
            uniqueElementNames.remove(existingRel.getName());
        }
        // The direction and name checks run independently, so one change can produce both errors
        // in the same pass.
        if (uniqueElementNames.contains(name)) {
            ChangeError error = context.createError("co.hierarchy.relationship.invalid_name");//$NON-NLS-1$
            error.getParameters().add(changeWithProperties.getId());
            error.getParameters().add(name);
            valid = false;
        }
		return valid;
	}

}
