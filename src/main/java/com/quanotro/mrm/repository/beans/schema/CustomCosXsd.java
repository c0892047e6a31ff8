package com.quanotro.mrm.repository.beans.schema;

import java.io.Serializable;

/**
 * The custom XML schema of an ORS's composite services: the target namespace its custom SDO
 * types are defined in, and the schema text.
 */
public class CustomCosXsd implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String namespace;

    private final String xsd;

    public CustomCosXsd(String namespace, String xsd) {
        this.namespace = namespace;
        this.xsd = xsd;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getXsd() {
        return xsd;
    }
}
