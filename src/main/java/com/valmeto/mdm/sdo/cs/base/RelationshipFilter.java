package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

/**
 * Narrows the entities related to a business entity by entity and relationship labels and types,
 * and tells whether directed relationships are followed from their from side only.
 */
public interface RelationshipFilter {

    String getEntityLabel();

    void setEntityLabel(String value);

    List<String> getEntityType();

    String getRelationshipLabel();

    void setRelationshipLabel(String value);

    List<String> getRelationshipType();

    boolean isHonorDirection();

    void setHonorDirection(boolean value);
}
