/*
 * Adds a CO hierarchy to the repository's CO configuration, after checking that the hierarchy
 * names an existing CO root. applyToRepository turns the change's object type and properties into
 * a proxy through MrmIntrospector. It takes the COHierarchy out of that proxy, registers it with
 * the COConfig and stamps its last update. validate runs the inherited checks first and runs the
 * root check only when they pass.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.introspection.COHierarchyProxy;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

public class AddCOHierarchyExecution extends COChangeExecution<AddCOHierarchy> {

	@Override
	public boolean applyToRepository(ExecutionContext context, AddCOHierarchy change) {
		try {
			// get the repository
		    MrmRepository repository = context.getRepository();
			// create COHierarchyProxy
		    COHierarchyProxy coHierarchyProxy = (COHierarchyProxy)MrmIntrospector.createObject(
			    change.getObjectType(), change.getProperties(), repository );
			// get the CoHierarchy
			COHierarchy coHierarchy = coHierarchyProxy.getCoHierarchy();
			// associate the CoHierarchy with the repository
			repository.getCOConfig().addCoHierarchy( coHierarchy );
			updateLastUpdate(coHierarchy);
			return true;
		} catch ( MrmIntrospectionException e ) {
			// Introspection failures are reported through registerUnexpectedException and become a
			// false result instead of propagating; other exception types are not caught here.
			registerUnexpectedException( context, change, e );
			return false;
		}
	}

	@Override
	public boolean validate(ExecutionContext context, Change change) throws Exception {
		if ( super.validate( context, change ) ) {
			// Short-circuit: when the inherited validation fails, the root check is skipped and
			// its error is never created.
			return validateCoHierarchy( context, change );
		}
		return false;
	}

	/**
	 * Additional validations for CO Hierarchy
	 * @param context
	 * @param change
	 * @return true if the configuration is valid; false otherwise
	 * @throws Exception
	 */
	static boolean validateCoHierarchy(ExecutionContext context, Change change) throws Exception {
		boolean valid = true;
        // The cast requires a ChangeWithProperties, because the root name is read from the
        // change's properties.
        ChangeWithProperties changeWithProperties = (ChangeWithProperties) change;
        String rootName = (String)changeWithProperties.getProperty("root");//$NON-NLS-1$
		MrmRepository repository = context.getRepository();
		// The "root" property is matched by name against the CO roots. An empty result creates the
		// invalid-root error, with the change id and the root name as its two parameters.
		if (repository.getCOConfig().findCoRootsByName(rootName).isEmpty()) {
            ChangeError error = context.createError("co.hierarchy.invalid_root_definition");//$NON-NLS-1$
            error.getParameters().add(changeWithProperties.getId());
            error.getParameters().add(rootName);
            valid = false;
		}
		return valid;
	}
}
