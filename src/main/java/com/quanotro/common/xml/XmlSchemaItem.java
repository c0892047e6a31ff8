package com.quanotro.common.xml;

import java.io.Serializable;

/**
 * An XML schema document: the namespace it defines, the location by which other schemas import it,
 * and its text.
 */
public class XmlSchemaItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String namespace;

    private final String location;

    private final String content;

    public XmlSchemaItem(String namespace, String location, String content) {
        this.namespace = namespace;
        this.location = location;
        this.content = content;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return namespace + " (" + location + ")";
    }
}
