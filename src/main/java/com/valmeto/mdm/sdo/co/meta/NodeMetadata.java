package com.valmeto.mdm.sdo.co.meta;

import java.util.List;

/**
 * The metadata of a node of a business entity: its fields and its child nodes.
 */
public interface NodeMetadata {

    String getName();

    void setName(String value);

    /**
     * @return the live list of the node's fields
     */
    List<FieldMetadata> getField();

    /**
     * @return the live list of the node's child nodes
     */
    List<NodeMetadata> getChild();
}
