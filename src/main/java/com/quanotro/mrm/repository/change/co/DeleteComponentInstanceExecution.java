/*
 * Deletes a component instance found through the first segment of the change id. The instance's
 * data object is marked deleted and committed to the database, and then the instance is removed
 * from the repository's component-instance map. If no instance is found, both steps return true
 * without doing anything.
 */
package com.quanotro.mrm.repository.change.co;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposComponentInstanceDataObject;
import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.schema.MrmComponentInstance;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;
import com.quanotro.mrm.repository.util.ComponentInstanceUtil;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * DeleteComponentInstanceExecution.
 * 
 * Change Execution class for deleteComponentInstance
 * 
 */
public class DeleteComponentInstanceExecution extends ComponentInstanceChangeExecution<DeleteComponentInstance> {

    @Override
    public boolean apply(final ExecutionContext context, final Change change) {
        DeleteComponentInstance typedChange = (DeleteComponentInstance) change;

        // The database step runs first, and only when the context applies changes to the database.
        // The repository is updated only if that step succeeded or was skipped, so a failed commit
        // leaves the in-memory instance in place.
        return (!context.isApplyToDatabase() || applyToDatabase(context, typedChange)) && applyToRepository(context, typedChange);
    }

    @Override
    public boolean applyToRepository(final ExecutionContext context, final DeleteComponentInstance change) {
        MrmRepository repository = context.getRepository();
        String[] segments = QuanotroObjectType.getQuanotroObjectNameSegments(change.getId());
        MrmComponentInstance componentInstance = ComponentInstanceUtil.getComponentInstanceByQuanotroObjectTypeId(repository, segments[0]);

        if (componentInstance != null) {
            // The map is keyed by the instance's own id, not by the segment taken from the change
            // id.
            repository.getComponentInstances().remove(componentInstance.getId());
        }
        
        return true;
    }

    @Override
    protected boolean applyToDatabase(final ExecutionContext context, final DeleteComponentInstance change) {
        try {
            MrmRepository repository = context.getRepository();
            
            String[] segments = QuanotroObjectType.getQuanotroObjectNameSegments(change.getId());
            MrmComponentInstance componentInstance = ComponentInstanceUtil.getComponentInstanceByQuanotroObjectTypeId(repository, segments[0]);

            if (componentInstance != null) {
                ReposComponentInstanceDataObject dataObject = componentInstance.getDataObject();
                // The data object is flagged as deleted before it is committed through the
                // context's getDam(). A DataAccessException is recorded against the change and
                // becomes a false result.
                dataObject.markAsDeleted();
                context.getDam().commit(dataObject);

            }

            return true;
        } catch (DataAccessException e) {
            registerUnexpectedException(context, change, e);
            return false;
        }
    }
}
