/*
 * Describes one node of a read filter as properties of an SDO data object: the element name,
 * record key, filter and order strings, field projection, record states, content metadata, depth,
 * pager and the filters of child nodes. Child filters are themselves CoFilterNode instances in the
 * object list, so a filter for a nested element is built by adding nodes to that list, level by
 * level.
 */
package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the CoFilterNode type.
 */
public class CoFilterNodeImpl extends SDODataObject implements CoFilterNode {

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    public Key getKey() {
        return (Key) getDataObject("key");
    }

    @Override
    public void setKey(Key value) {
        set("key", value);
    }

    @Override
    public String getFilter() {
        // Filter, order, pager and content metadata have no setters here, so they can be set only
        // through the generic SDO set methods or, for content metadata, the live list.
        return getString("filter");
    }

    @Override
    public String getOrder() {
        return getString("order");
    }

    @Override
    public String getFields() {
        return getString("fields");
    }

    @Override
    public void setFields(String value) {
        set("fields", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getRecordState() {
        return getList("recordState");
    }

    @Override
    public void setRecordState(List<String> value) {
        // setList replaces the whole list of record states with the given values.
        setList("recordState", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getContentMetadata() {
        return getList("contentMetadata");
    }

    @Override
    public int getDepth() {
        // As an int, depth cannot be null, so an unset depth cannot be told apart from a set one.
        return getInt("depth");
    }

    @Override
    public void setDepth(int value) {
        set("depth", value);
    }

    @Override
    public Pager getPager() {
        return (Pager) getDataObject("pager");
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<CoFilterNode> getObject() {
        // Each child filter added to this live list becomes part of this node's filter tree.
        return getList("object");
    }

    @Override
    public void setObject(List<CoFilterNode> value) {
        setList("object", value);
    }

    @Override
    public boolean isSuppress() {
        return getBoolean("suppress");
    }

    @Override
    public void setSuppress(boolean value) {
        set("suppress", value);
    }
}
