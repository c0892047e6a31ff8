/*
 * Backs ApplicationContext with an SDO data object, each accessor reading or writing the string
 * property named in it; a name that differs from the type's property is not caught at compile
 * time.
 */
package com.valmeto.mdm.sdo.task.base;

import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the ApplicationContext type.
 */
public class ApplicationContextImpl extends SDODataObject implements ApplicationContext {

    @Override
    public String getApplicationName() {
        return getString("applicationName");
    }

    @Override
    public void setApplicationName(String value) {
        set("applicationName", value);
    }

    @Override
    public String getInteractionId() {
        return getString("interactionId");
    }

    @Override
    public void setInteractionId(String value) {
        set("interactionId", value);
    }
}
