package com.quanotro.mrm.util;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.DirectionElement;
import com.torsanor.cmx.server.datalayer.repository.hierarchy.RelDirection;

/**
 * Turns Hub Management relationship settings into those of CO relationships.
 */
public class HMRelationshipHelper {

    /**
     * @return the CO relationship direction of the relationship type's direction
     */
    public static DirectionElement convert(RelDirection direction) {
        switch (direction) {
        case ENTITY_1_TO_ENTITY_2:
            return DirectionElement.ENTITY_1_TO_ENTITY_2;
        case ENTITY_2_TO_ENTITY_1:
            return DirectionElement.ENTITY_2_TO_ENTITY_1;
        default:
            return DirectionElement.BI_DIRECTIONAL;
        }
    }
}
