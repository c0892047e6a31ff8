package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

/**
 * A node of a CO filter: the element it names, the key of the record to read, its filter, sort
 * order, field projection, record states, content metadata, depth and paging, and the filters of
 * its children.
 */
public interface CoFilterNode {

    String getName();

    void setName(String value);

    Key getKey();

    void setKey(Key value);

    String getFilter();

    String getOrder();

    String getFields();

    void setFields(String value);

    /**
     * @return the live list of the recordState values
     */
    List<String> getRecordState();

    void setRecordState(List<String> value);

    /**
     * @return the live list of the contentMetadata values
     */
    List<String> getContentMetadata();

    int getDepth();

    void setDepth(int value);

    Pager getPager();

    /**
     * @return the live list of the object values
     */
    List<CoFilterNode> getObject();

    void setObject(List<CoFilterNode> value);

    /**
     * @return true when the records of the node itself are left out, its children still read
     */
    boolean isSuppress();

    void setSuppress(boolean value);
}
