package com.valmeto.mdm.cs.server.invoker;

import commonj.sdo.DataObject;

/**
 * The SDO types of one namespace, creating data objects of them.
 */
public interface SdoTypes {

    /**
     * @return a new data object of the type whose interface is the class
     */
    <T> T create(Class<T> type);

    /**
     * @return a new data object of the type of the name in the namespace
     */
    Object create(String typeName);

    /**
     * @return a new data object of the type of the name in the namespace
     */
    DataObject createObject(String typeName);
}
