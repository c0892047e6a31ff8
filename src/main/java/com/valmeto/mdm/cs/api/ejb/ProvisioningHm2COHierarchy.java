package com.valmeto.mdm.cs.api.ejb;

import java.io.Serializable;

/**
 * What a hierarchy migration makes: the CO hierarchy of the name, rooted at the CO root of one
 * entity type, from the relationship types of one Hub Management hierarchy.
 */
public class ProvisioningHm2COHierarchy implements Serializable {

    private static final long serialVersionUID = 1L;

    private String coHierarchyName;

    private String rootHmEntityTypeName;

    private String hmHierarchyName;

    public String getCoHierarchyName() {
        return coHierarchyName;
    }

    public void setCoHierarchyName(String coHierarchyName) {
        this.coHierarchyName = coHierarchyName;
    }

    /**
     * @return the code of the root's entity type
     */
    public String getRootHmEntityTypeName() {
        return rootHmEntityTypeName;
    }

    public void setRootHmEntityTypeName(String rootHmEntityTypeName) {
        this.rootHmEntityTypeName = rootHmEntityTypeName;
    }

    /**
     * @return the code of the Hub Management hierarchy
     */
    public String getHmHierarchyName() {
        return hmHierarchyName;
    }

    public void setHmHierarchyName(String hmHierarchyName) {
        this.hmHierarchyName = hmHierarchyName;
    }
}
