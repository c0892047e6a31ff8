package com.valmeto.mdm.cs.server.invoker;

import commonj.sdo.DataObject;

/**
 * The types of a namespace that has none, such as the custom types of a repository without a
 * custom COS XSD: every create fails.
 */
public final class EmptySdoTypes implements SdoTypes {

    public static final EmptySdoTypes INSTANCE = new EmptySdoTypes();

    private EmptySdoTypes() {
    }

    @Override
    public <T> T create(Class<T> type) {
        throw new IllegalArgumentException("No SDO type for " + type.getName());
    }

    @Override
    public Object create(String typeName) {
        return createObject(typeName);
    }

    @Override
    public DataObject createObject(String typeName) {
        throw new IllegalArgumentException("No SDO type " + typeName);
    }
}
