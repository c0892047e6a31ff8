package com.quanotro.common.xml.sdo;

import commonj.sdo.helper.HelperContext;

/**
 * The version of the SDO types of a helper context: the version of the schemas they were defined
 * from, as the schema provider reported it when HelperContextFactory built the context.
 */
public class SDOTypeVersion {

    private final HelperContext helperContext;

    public SDOTypeVersion(HelperContext helperContext) {
        this.helperContext = helperContext;
    }

    /**
     * @return the version, or null when HelperContextFactory did not build the context
     */
    public String getVersion() {
        return HelperContextFactory.getVersion(helperContext);
    }
}
