package com.torsanor.cmx.server.datalayer.access;

/**
 * A row of C_REPOS_CO_CS_CONFIG: one XML config of the ORS, by its type.
 */
public class ReposCoCsConfigDataObject extends AbstractDataObject {

    public ReposCoCsConfigDataObject() {
        super("ROWID_CO_CS_CONFIG");
    }

    public String getConfigType() {
        return getString("CONFIG_TYPE");
    }

    public void setConfigType(String configType) {
        set("CONFIG_TYPE", configType);
    }

    public byte[] getData() {
        return getBytes("DATA");
    }

    public void setData(byte[] data) {
        set("DATA", data);
    }
}
