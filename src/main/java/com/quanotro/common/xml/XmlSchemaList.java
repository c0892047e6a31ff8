/*
 * HelperContextFactory stores the version given here and rebuilds a helper context when the
 * provider later reports another.
 */
package com.quanotro.common.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The XML schemas of a repository with the version they were read at.
 */
public class XmlSchemaList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String schemasVersion;

    private final List<XmlSchemaItem> schemas;

    public XmlSchemaList(String schemasVersion, List<XmlSchemaItem> schemas) {
        this.schemasVersion = schemasVersion;
        // Copies the list, so later changes to the caller's list do not reach this one; a null
        // list throws.
        this.schemas = new ArrayList<>(schemas);
    }

    public String getSchemasVersion() {
        return schemasVersion;
    }

    public List<XmlSchemaItem> getSchemas() {
        // Returns the held copy itself, not a new one.
        return schemas;
    }
}
