/*
 * Applies a modify change to a component instance found through the first segment of the change
 * id. The repository path and the database path both set the change's properties on the instance's
 * proxy. The database path also calls regenerateConfigData and commits the instance's data object.
 * Validation fills a blank type or blank config data from the stored instance and passes the pair
 * to validateConfigTypeAndData.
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
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;
import com.quanotro.mrm.repository.util.ComponentInstanceUtil;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * ModifyComponentInstanceExecution.
 * 
 * Change Execution class for modifyComponentInstance
 * 
 */
public class ModifyComponentInstanceExecution extends ComponentInstanceChangeExecution<ModifyComponentInstance> {
    @Override
    public boolean applyToRepository(final ExecutionContext context, final ModifyComponentInstance change) {
        try {
            MrmRepository repository = context.getRepository();
            String[] segments = QuanotroObjectType.getQuanotroObjectNameSegments(change.getId());
            MrmComponentInstance componentInstance = ComponentInstanceUtil.getComponentInstanceByQuanotroObjectTypeId(repository, segments[0]);
            MrmComponentInstanceProxy componentInstanceProxy = (MrmComponentInstanceProxy) MrmRepository.getDataObject(componentInstance);
            MrmIntrospector.setProperties(change.getObjectType(), componentInstanceProxy, change.getProperties(), repository);

            return true;
        } catch (MrmIntrospectionException e) {
            // An introspection failure is recorded against the change and reported as false.
            registerUnexpectedException(context, change, e);
            return false;
        }
    }

    @Override
    public boolean applyToDatabase(final ExecutionContext context, final ModifyComponentInstance change) {
        try {
            MrmRepository repository = context.getRepository();
            String[] segments = QuanotroObjectType.getQuanotroObjectNameSegments(change.getId());
            MrmComponentInstance componentInstance = ComponentInstanceUtil.getComponentInstanceByQuanotroObjectTypeId(repository, segments[0]);
            MrmComponentInstanceProxy componentInstanceProxy = (MrmComponentInstanceProxy) MrmRepository.getDataObject(componentInstance);
            // The steps run in this order: set properties, call regenerateConfigData on the
            // instance, then commit its data object through getDam(). Either an introspection
            // failure or a data access failure is recorded and returns false.
            MrmIntrospector.setProperties(change.getObjectType(), componentInstanceProxy, change.getProperties(), repository);
            regenerateConfigData(componentInstance);
            ReposComponentInstanceDataObject reposComponentInstanceDataObject = componentInstance.getDataObject(); 
            context.getDam().commit(reposComponentInstanceDataObject);

            return true;
        } catch (MrmIntrospectionException | DataAccessException e) {
            registerUnexpectedException(context, change, e);
            return false;
        }
    }

    @Override
    public boolean validate(final ExecutionContext context, final Change change) throws Exception {
        // The change is cast without a type check, so only changes with properties can be
        // validated here.
        ChangeWithProperties changeWithProperties = (ChangeWithProperties) change;
        String configType = (String) changeWithProperties.getProperty("type");
        String configData = (String) changeWithProperties.getProperty("config_data");

        // This lookup uses the full change id, whereas the apply methods use only its first
        // segment.
        MrmComponentInstance componentInstance = (MrmComponentInstance) context.getRepository().findObjectByQuanotroObjectUid(changeWithProperties.getId());

        if (componentInstance != null) {
            // A blank type falls back to the instance's current type name. Blank config data falls
            // back to its stored bytes, decoded with the platform default charset. For example, a
            // change that sets only config_data is validated against the existing type.
            if (StringUtils.isBlank(configType)) {
                configType = componentInstance.getTypeName();
            }

            if (StringUtils.isBlank(configData)) {
                configData = new String(componentInstance.getConfigData());
            }

            return validateConfigTypeAndData(context, configType, configData);
        }

        // If the id resolves to no instance, validation passes.
        return true;
    }
}
