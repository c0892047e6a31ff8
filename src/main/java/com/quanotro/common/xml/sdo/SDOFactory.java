package com.quanotro.common.xml.sdo;

import commonj.sdo.helper.HelperContext;

/**
 * Creates data objects of the SDO types of a helper context by the interfaces the types are bound
 * to.
 */
public class SDOFactory {

    private final HelperContext helperContext;

    public SDOFactory(HelperContext helperContext) {
        this.helperContext = helperContext;
    }

    public HelperContext getHelperContext() {
        return helperContext;
    }

    /**
     * @return a new data object of the type whose instance class is the interface
     * @throws IllegalArgumentException when no type of the context is bound to the interface
     */
    public <T> T create(Class<T> type) {
        return type.cast(helperContext.getDataFactory().create(type));
    }
}
