package com.valmeto.mdm.sdo.co.meta;

/**
 * The metadata of a business entity as the services return it: its root node.
 */
public interface ObjectMetadata {

    NodeMetadata getObject();

    void setObject(NodeMetadata value);
}
