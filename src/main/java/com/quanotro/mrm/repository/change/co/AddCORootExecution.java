/*
 * Adds a CO root to the repository's CO configuration. applyToRepository turns the change's object
 * type and properties into a CORootProxy through MrmIntrospector, takes the CORoot out of it and
 * registers it with the COConfig. Introspection failures go through registerUnexpectedException
 * and return false. validate applies only the inherited hub-object check.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.introspection.CORootProxy;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

public class AddCORootExecution extends COChangeExecution<AddCORoot> {

	@Override
	public boolean applyToRepository(ExecutionContext context, AddCORoot change) {
		try {
			// get the repository
            MrmRepository repository = context.getRepository();
			// create CORootProxy
          CORootProxy coRootProxy = (CORootProxy)MrmIntrospector.createObject(
              change.getObjectType(), change.getProperties(), repository );
			// get the CORoot
			CORoot coRoot = coRootProxy.getCoRoot();
			// associate the CoRoot with the repository
			COConfig coConfig = repository.getCOConfig();
			coConfig.addCoRoot( coRoot );
			return true;
		} catch ( MrmIntrospectionException e ) {
			registerUnexpectedException( context, change, e );
			return false;
		}
	}

	@Override
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        // The cast requires a ChangeWithProperties; no root-specific property is checked beyond
        // the hub-object check.
        return validateHubObjectCorrectness(context, (ChangeWithProperties) change);
    }
}
