/*
 * Exposes a node of a business entity as typed accessors over an SDO data object. Scalar
 * properties such as name, label and color are read and written by name, while fields, child
 * nodes, content metadata and links are many-valued properties returned as the object's live
 * lists. Child nodes are themselves NodeMetadata, so the node tree is walked by recursing through
 * getChild. RelationshipMetadataImpl extends this class and adds its own properties to the same
 * data object.
 */
package com.valmeto.mdm.sdo.co.meta;

import com.valmeto.mdm.sdo.cs.rest.Link;
import java.util.List;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the NodeMetadata type.
 */
public class NodeMetadataImpl extends SDODataObject implements NodeMetadata {

    @Override
    public String getName() {
        return getString("name");
    }

    @Override
    public void setName(String value) {
        set("name", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<FieldMetadata> getField() {
        return getList("field");
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<NodeMetadata> getChild() {
        // Elements are typed as NodeMetadata, which also admits RelationshipMetadata children; the
        // unchecked cast is not checked until an element is used.
        return getList("child");
    }

    @Override
    public void setField(List<FieldMetadata> value) {
        set("field", value);
    }

    @Override
    public void setChild(List<NodeMetadata> value) {
        set("child", value);
    }

    @Override
    public String getLabel() {
        return getString("label");
    }

    @Override
    public void setLabel(String value) {
        set("label", value);
    }

    @Override
    public boolean isMany() {
        // Because a primitive is returned, an unset value cannot be told apart from a set one
        // here.
        return getBoolean("many");
    }

    @Override
    public void setMany(boolean value) {
        set("many", value);
    }

    @Override
    public String getExistsFormat() {
        return getString("existsFormat");
    }

    @Override
    public void setExistsFormat(String value) {
        set("existsFormat", value);
    }

    @Override
    public String getColor() {
        return getString("color");
    }

    @Override
    public void setColor(String value) {
        set("color", value);
    }

    @Override
    public NodeOperations getOperations() {
        // Returns null when no operations child is set, so callers check for null before asking
        // whether an operation is allowed.
        return (NodeOperations) getDataObject("operations");
    }

    @Override
    public void setOperations(NodeOperations value) {
        set("operations", value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<NodeMetadata> getContentMetadata() {
        // Content metadata has no setter; it is filled or cleared only through this live list.
        return getList("contentMetadata");
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Link> getLink() {
        return getList("link");
    }

    @Override
    public void setLink(List<Link> value) {
        set("link", value);
    }
}
