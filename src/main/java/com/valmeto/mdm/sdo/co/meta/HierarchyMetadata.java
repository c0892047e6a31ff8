package com.valmeto.mdm.sdo.co.meta;

import java.util.List;

/**
 * The metadata of a hierarchy: its relationships and what the user may do with it.
 */
public interface HierarchyMetadata {

    /**
     * @return the live list
     */
    List<RelationshipMetadata> getRelationship();

    void setRelationship(List<RelationshipMetadata> value);

    String getRoot();

    void setRoot(String value);

    String getName();

    void setName(String value);

    String getLabel();

    void setLabel(String value);

    String getDescription();

    void setDescription(String value);

    String getUpdated();

    void setUpdated(String value);

    String getUpdatedBy();

    void setUpdatedBy(String value);

    HierarchyOperations getOperations();

    void setOperations(HierarchyOperations value);
}
