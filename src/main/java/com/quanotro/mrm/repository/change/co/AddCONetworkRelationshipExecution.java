/*
 * Adds a network CO relationship directly to the repository's COConfig, and inherits its
 * validation unchanged from AddCORelationshipExecution. MrmIntrospector builds the relationship as
 * a CONetworkRelationshipProxy from the change's object type and properties. Introspection
 * failures are reported through registerUnexpectedException and return false.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.introspection.CONetworkRelationshipProxy;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

public class AddCONetworkRelationshipExecution extends AddCORelationshipExecution<AddCORelationship> {

	@Override
	public boolean applyToRepository(ExecutionContext context, AddCORelationship change) {
		try {
			// get the repository
            MrmRepository repository = context.getRepository();
			// create CONetworkRelationshipProxy
            CONetworkRelationshipProxy coRelationshipProxy = (CONetworkRelationshipProxy)MrmIntrospector.createObject(
              change.getObjectType(), change.getProperties(), repository );
			// get the CORelationship
			CORelationship coRelationship = coRelationshipProxy.getCORelationship();
			// associate the CORelationship with the repository
			repository.getCOConfig().addCoRelationship( coRelationship );
			return true;
		} catch ( MrmIntrospectionException e ) {
			registerUnexpectedException( context, change, e );
			return false;
		}
	}
	
	@Override
	public String getChangeId() {
	    return "addCORelationship";//$NON-NLS-1$
	}

}
