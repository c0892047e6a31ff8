package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.QuanotroObjectProvider;
import com.quanotro.mrm.repository.change.ChangeToDelete;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

/**
 * Deletes the CO relationship of the change's id from the object that holds it.
 *
 * @param <T> the kind of delete change
 */
public abstract class DeleteCORelationshipExecution<T extends ChangeToDelete> extends COChangeExecution<T> {

    /**
     * The relationship must exist.
     */
    @Override
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        T delete = castChange(change);
        if (context.getRepository().findObjectByQuanotroObjectUid(delete.getId()) == null) {
            ChangeError error = context.createError("co.relationship.not.found");
            error.getParameters().add(delete.getId());
            return false;
        }
        return true;
    }

    @Override
    public boolean applyToRepository(ExecutionContext context, T change) {
        removeCORelationship(context.getRepository().findObjectByQuanotroObjectUid(change.getId()));
        return true;
    }

    @SuppressWarnings("unchecked")
    private T castChange(Change change) {
        return (T) change;
    }

    /**
     * Detaches the relationship from the object that holds it.
     */
    abstract void removeCORelationship(QuanotroObjectProvider provider);
}
