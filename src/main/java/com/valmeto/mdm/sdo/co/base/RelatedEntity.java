package com.valmeto.mdm.sdo.co.base;

/**
 * An entity related to a business entity, with the relationship record that links them and the
 * labels and types of both.
 */
public interface RelatedEntity {

    CompositeObjectBase getBusinessEntity();

    void setBusinessEntity(CompositeObjectBase value);

    String getEntityLabel();

    void setEntityLabel(String value);

    String getEntityType();

    void setEntityType(String value);

    BaseObject getRelationship();

    void setRelationship(BaseObject value);

    String getRelationshipLabel();

    void setRelationshipLabel(String value);

    String getRelationshipType();

    void setRelationshipType(String value);
}
