package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.change.ChangeToModify;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

/**
 * Sets properties of an existing CO relationship. A hub object the change gives must exist; the
 * relationship checks of the add run on the given values, the others kept from the relationship.
 *
 * @param <REL> the kind of modify change
 */
public abstract class ModifyCORelationshipExecution<REL extends ChangeToModify> extends COChangeExecution<REL> {

    @Override
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        ChangeWithProperties changeWithProperties = (ChangeWithProperties) change;
        return super.validate(context, change)
                && validateHubObjectExistanceAndCorrectnessIfExists(context, changeWithProperties)
                && AddCORelationshipExecution.validateRelationshipChange(context, changeWithProperties);
    }
}
