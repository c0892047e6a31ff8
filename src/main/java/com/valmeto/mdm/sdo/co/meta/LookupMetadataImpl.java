/*
 * Holds a lookup's target object, key and value field names, and its links and fields, as
 * properties of an SDO data object; getters read and setters write those properties by name, and
 * the two lists are returned live.
 */
package com.valmeto.mdm.sdo.co.meta;

import com.valmeto.mdm.sdo.cs.rest.Link;
import java.util.List;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the LookupMetadata type.
 */
public class LookupMetadataImpl extends SDODataObject implements LookupMetadata {

    @Override
    public String getObject() {
        return getString("object");
    }

    @Override
    public void setObject(String value) {
        set("object", value);
    }

    @Override
    public String getKey() {
        return getString("key");
    }

    @Override
    public void setKey(String value) {
        set("key", value);
    }

    @Override
    public String getValue() {
        return getString("value");
    }

    @Override
    public void setValue(String value) {
        set("value", value);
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

    @Override
    @SuppressWarnings("unchecked")
    public List<FieldMetadata> getField() {
        // No setter exists for the fields, so callers change them only through this live list,
        // adding or removing FieldMetadata entries in place.
        return getList("field");
    }
}
