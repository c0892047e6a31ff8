package com.valmeto.mdm.sdo.co.meta;

/**
 * The metadata of a business entity as the services return it: its root node.
 */
public interface ObjectMetadata {

    NodeMetadata getObject();

    void setObject(NodeMetadata value);

    ObjectOperations getOperations();

    void setOperations(ObjectOperations value);

    String getObjectType();

    void setObjectType(String value);

    boolean isTimeline();

    void setTimeline(boolean value);
}
