/*
 * Deletes a CO network relationship by removing it from its parent; unlike the hierarchy variant,
 * no last-update time is stamped.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.schema.CONetworkRelationship;
import com.quanotro.mrm.repository.beans.schema.QuanotroObjectProvider;

public class DeleteCONetworkRelationshipExecution extends DeleteCORelationshipExecution<DeleteCORelationship> {

    @Override
    void removeCORelationship(final QuanotroObjectProvider provider) {
        CONetworkRelationship coRelationship = (CONetworkRelationship) provider;
        coRelationship.getParent().removeCoRelationship(coRelationship);
    }
    
    /**
     * This execution answers to the deleteCORelationship change id.
     */
    @Override
    public String getChangeId() {
        return "deleteCORelationship";
    }

}
