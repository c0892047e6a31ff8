package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.CONetworkRelationship;

/**
 * The proxy of a relationship held directly by the CO config.
 */
public class CONetworkRelationshipProxy extends CORelationshipProxy<CONetworkRelationship> {

    public CONetworkRelationshipProxy(CONetworkRelationship relationship) {
        super(relationship);
    }
}
