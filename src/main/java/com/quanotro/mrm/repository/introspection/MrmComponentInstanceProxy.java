package com.quanotro.mrm.repository.introspection;

import com.quanotro.mrm.repository.beans.schema.MrmComponentInstance;

import java.nio.charset.StandardCharsets;

/**
 * The properties of a component instance that a change sets: its component type, its name and its
 * configuration data (text, kept as UTF-8 bytes).
 */
public class MrmComponentInstanceProxy {

    private final MrmComponentInstance componentInstance;

    public MrmComponentInstanceProxy(MrmComponentInstance componentInstance) {
        this.componentInstance = componentInstance;
    }

    public MrmComponentInstance getMrmComponentInstance() {
        return componentInstance;
    }

    public void setType(String type) {
        componentInstance.getDataObject().setTypeName(type);
    }

    public void setName(String name) {
        componentInstance.getDataObject().setInstanceName(name);
    }

    public void setConfigData(String configData) {
        componentInstance.getDataObject().setData(configData == null ? null : configData.getBytes(StandardCharsets.UTF_8));
    }
}
