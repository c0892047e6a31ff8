package com.torsanor.cmx.server.datalayer.repository.hierarchy;

/**
 * The direction of a Hub Management relationship type, as its DIRECTION_IND holds it: from the
 * entities of its first entity type to those of its second, the other way, or both ways.
 */
public enum RelDirection {
    ENTITY_1_TO_ENTITY_2,
    ENTITY_2_TO_ENTITY_1,
    BI_DIRECTIONAL;

    /**
     * @return the direction the indicator names; both ways when it names none
     * @throws IllegalArgumentException when the indicator names no direction
     */
    public static RelDirection getInstance(String indicator) {
        return indicator == null || indicator.trim().isEmpty() ? BI_DIRECTIONAL : valueOf(indicator.trim());
    }
}
