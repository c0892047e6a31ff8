package com.valmeto.mdm.sdo.co.meta;

import com.valmeto.mdm.sdo.cs.rest.Link;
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

    void setField(List<FieldMetadata> value);

    void setChild(List<NodeMetadata> value);

    String getLabel();

    void setLabel(String value);

    boolean isMany();

    void setMany(boolean value);

    String getExistsFormat();

    void setExistsFormat(String value);

    String getColor();

    void setColor(String value);

    NodeOperations getOperations();

    void setOperations(NodeOperations value);

    /**
     * @return the live list
     */
    List<NodeMetadata> getContentMetadata();

    List<Link> getLink();

    void setLink(List<Link> value);
}
