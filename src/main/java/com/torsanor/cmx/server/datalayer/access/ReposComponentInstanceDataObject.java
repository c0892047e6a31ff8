/*
 * Gives typed access to one component instance row. The type name, instance name and DATA payload
 * are each read and written by column name through the base class accessors.
 */
package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_COMPONENT_INSTANCE: a configured instance of a hub component, by its type.
 */
public class ReposComponentInstanceDataObject extends AbstractDataObject {

    public ReposComponentInstanceDataObject() {
        super("ROWID_COMPONENT_INSTANCE");
    }

    public String getTypeName() {
        return getString("TYPE_NAME");
    }

    public void setTypeName(String value) {
        set("TYPE_NAME", value);
    }

    public String getInstanceName() {
        return getString("INSTANCE_NAME");
    }

    public void setInstanceName(String value) {
        set("INSTANCE_NAME", value);
    }

    /**
     * DATA comes back as raw bytes; this class does not parse or interpret them.
     */
    public byte[] getData() {
        return getBytes("DATA");
    }

    public void setData(byte[] value) {
        set("DATA", value);
    }
}
