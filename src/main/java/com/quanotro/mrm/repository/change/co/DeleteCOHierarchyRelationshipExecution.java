/*
 * Deletes a CO hierarchy relationship by removing it from its parent hierarchy, stamping that
 * parent's last-update time first.
 */
package com.quanotro.mrm.repository.change.co;

import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.QuanotroObjectProvider;

public class DeleteCOHierarchyRelationshipExecution extends DeleteCORelationshipExecution<DeleteCOHierarchyRelationship> {

    @Override
    void removeCORelationship(final QuanotroObjectProvider provider) {
        // The provider must be a COHierarchyRelationship, or the cast fails.
        COHierarchyRelationship coRelationship = (COHierarchyRelationship) provider;
        updateLastUpdate(coRelationship.getParent());
        coRelationship.getParent().removeCoHierarchyRelationship(coRelationship);
    }

}
