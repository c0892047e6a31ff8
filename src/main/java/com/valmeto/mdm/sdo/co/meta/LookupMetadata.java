package com.valmeto.mdm.sdo.co.meta;

import com.valmeto.mdm.sdo.cs.rest.Link;
import java.util.List;

/**
 * The object a lookup field looks up, its key and value fields, and the links to its values.
 */
public interface LookupMetadata {

    String getObject();

    void setObject(String value);

    String getKey();

    void setKey(String value);

    String getValue();

    void setValue(String value);

    /**
     * @return the live list
     */
    List<Link> getLink();

    void setLink(List<Link> value);

    /**
     * @return the live list
     */
    List<FieldMetadata> getField();
}
