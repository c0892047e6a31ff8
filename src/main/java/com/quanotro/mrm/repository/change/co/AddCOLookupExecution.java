/*
 * Adds a CO lookup to the repository's CO configuration. applyToRepository builds a COLookupProxy
 * via MrmIntrospector from the change's object type and properties, unwraps the COLookup and
 * registers it with the COConfig. Introspection failures go through registerUnexpectedException
 * and yield false. Unlike the hierarchy additions, no last-update stamp is set here. Validation
 * consists only of the inherited hub-object check.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.schema.COLookup;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.introspection.COLookupProxy;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

public class AddCOLookupExecution extends COChangeExecution<AddCOLookup> {

	@Override
	public boolean applyToRepository(ExecutionContext context, AddCOLookup change) {
		try {
			// get the repository
            MrmRepository repository = context.getRepository();
			// create COLookupProxy
            COLookupProxy coLookupProxy = (COLookupProxy)MrmIntrospector.createObject(
			    change.getObjectType(), change.getProperties(), repository );
			// get the CoLookup
			COLookup coLookup = coLookupProxy.getCoLookup();
			// associate the CoLookup with the repository
			repository.getCOConfig().addCoLookup( coLookup );
			return true;
		} catch ( MrmIntrospectionException e ) {
			registerUnexpectedException( context, change, e );
			return false;
		}
	}

	@Override
	public boolean validate(ExecutionContext context, Change change) throws Exception {
		// The cast requires a ChangeWithProperties; a change of any other class fails with
		// ClassCastException before any check runs.
		return validateHubObjectCorrectness(context, (ChangeWithProperties) change);
	}
}
