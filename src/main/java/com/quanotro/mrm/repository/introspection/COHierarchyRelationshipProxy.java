package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;

/**
 * The proxy of a relationship held by a CO hierarchy.
 */
public class COHierarchyRelationshipProxy extends CORelationshipProxy<COHierarchyRelationship> {

    public COHierarchyRelationshipProxy(COHierarchyRelationship relationship) {
        super(relationship);
    }
}
