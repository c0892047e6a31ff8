package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposComponentInstanceDataObject;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A configured instance of a hub component.
 */
public class MrmComponentInstance extends HubObject {

    private static final long serialVersionUID = 1L;

    private final ReposComponentInstanceDataObject dataObject;

    public MrmComponentInstance(ReposComponentInstanceDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposComponentInstanceDataObject getDataObject() {
        return dataObject;
    }

    /**
     * @return the key of the instance in the repository: its type name, a colon, its name
     */
    public String getKey() {
        return dataObject.getTypeName() + ":" + dataObject.getInstanceName();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return new String[] {"Component Instances", dataObject.getTypeName(), dataObject.getInstanceName()};
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.COMPONENT_INSTANCE;
    }

    /**
     * @return the instance's id, its key in the repository
     */
    public String getId() {
        return getKey();
    }

    public String getTypeName() {
        return dataObject.getTypeName();
    }

    /**
     * @return the instance's configuration data, its XML
     */
    public byte[] getConfigData() {
        return dataObject.getData();
    }

    /**
     * @return the instance's key
     */
    @Override
    public String getQuanotroObjectName(MrmRepository repository) {
        return getKey();
    }
}
