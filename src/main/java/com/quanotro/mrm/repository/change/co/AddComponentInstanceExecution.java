/*
 * Adds a component instance in two phases. applyToRepository builds the instance from the change's
 * properties, gives its data object a newly generated row id as primary key and adds it to the
 * repository. applyToDatabase later rebuilds the instance from the same properties only to get its
 * id. It fetches the repository copy under that id, regenerates its config data and commits its
 * data object through the context's data access. This means applyToDatabase relies on
 * applyToRepository having already run for the same change.
 */
package com.quanotro.mrm.repository.change.co;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposComponentInstanceDataObject;
import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.schema.MrmComponentInstance;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.introspection.MrmComponentInstanceProxy;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.runtime.changes.ChangeUtil;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

public class AddComponentInstanceExecution extends ComponentInstanceChangeExecution<AddComponentInstance> {

    @Override
    public boolean applyToRepository(ExecutionContext context, AddComponentInstance change) {
        try {
            // get the repository
            MrmRepository repository = context.getRepository();
            // create ComponentInstanceProxy
            MrmComponentInstanceProxy componentInstanceProxy = (MrmComponentInstanceProxy)MrmIntrospector.createObject(
                change.getObjectType(), change.getProperties(), repository );
            // get the MrmComponentInstance
            MrmComponentInstance componentInstance = componentInstanceProxy.getMrmComponentInstance();
            // set id to repos_component_inst data object
            ReposComponentInstanceDataObject reposComponentInstanceDataObject =
                    componentInstance.getDataObject();
            // The key is set before the instance is added to the repository, so the stored copy is
            // the one that carries it.
            reposComponentInstanceDataObject.setPrimaryKey( ChangeUtil.generateNewRowId() );
            // associate the MrmComponentInstance with the repository
            repository.addComponentInstance( componentInstance );
            return true;
        } catch ( MrmIntrospectionException e ) {
            registerUnexpectedException( context, change, e );
            return false;
        }
    }

    @Override
    public boolean applyToDatabase(ExecutionContext context, AddComponentInstance change) {
        try {
            // get the repository
            MrmRepository repository = context.getRepository();
            // create MrmComponentInstanceProxy
            MrmComponentInstanceProxy componentInstanceProxy =
                    (MrmComponentInstanceProxy)MrmIntrospector.createObject(change.getObjectType(),
                        change.getProperties(), repository);
            // get the MrmComponentInstance
            MrmComponentInstance componentInstance = componentInstanceProxy.getMrmComponentInstance();
            // The freshly built instance is swapped for the one that applyToRepository stored,
            // whose data object holds the generated primary key.
            componentInstance = repository.getComponentInstances().get(componentInstance.getId());
            // regenerate the config data
            regenerateConfigData( componentInstance );
            // commit to DB
            ReposComponentInstanceDataObject reposComponentInstanceDataObject =
                    componentInstance.getDataObject();
            context.getDam().commit( reposComponentInstanceDataObject );
            return true;
        } catch ( MrmIntrospectionException | DataAccessException e ) {
            registerUnexpectedException( context, change, e );
            return false;
        }
    }

    @Override
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        final ChangeWithProperties changeWithProperties = (ChangeWithProperties) change;
        // Only the "type" and "config_data" properties are checked, read as strings and validated
        // together; the instance's other properties are not checked here.
        return validateConfigTypeAndData(context, (String)changeWithProperties.getProperty("type"),//$NON-NLS-1$
                (String)changeWithProperties.getProperty("config_data"));//$NON-NLS-1$
    }    

}
