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
        // the type of the name in this namespace: another namespace may have a type of the same name
        commonj.sdo.Type sdoType = helperContext.getTypeHelper().getType(namespace, type.getSimpleName());
        if (sdoType != null) {
            return type.cast(helperContext.getDataFactory().create(sdoType));
        }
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
