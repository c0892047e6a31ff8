package com.valmeto.mdm.cs.server.invoker;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

/**
 * The SDO types of one namespace of a helper context. The context is only used when a data object
 * is created.
 */
public class SdoTypesImpl implements SdoTypes {

    private final HelperContext helperContext;

    private final String namespace;

    public SdoTypesImpl(HelperContext helperContext, String namespace) {
        this.helperContext = helperContext;
        this.namespace = namespace;
    }

    @Override
    public <T> T create(Class<T> type) {
        return type.cast(helperContext.getDataFactory().create(type));
    }

    @Override
    public Object create(String typeName) {
        return createObject(typeName);
    }

    @Override
    public DataObject createObject(String typeName) {
        return helperContext.getDataFactory().create(namespace, typeName);
    }
}
