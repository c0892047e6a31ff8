package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.DataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamResourceDataObject;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A secure resource of the repository: an object of the ORS that roles hold privileges on.
 */
public class MrmSamResource extends HubObject {

    private static final long serialVersionUID = 1L;

    private ReposSamResourceDataObject dataObject;

    /**
     * @return the resource's row, a ReposSamResourceDataObject
     */
    public DataObject getDataObject() {
        return dataObject;
    }

    public void setDataObject(ReposSamResourceDataObject dataObject) {
        this.dataObject = dataObject;
    }

    /**
     * @return the resource's uid, for example "COLUMN.C_PARTY|FIRST_NAME"
     */
    public String getUid() {
        return dataObject.getUid();
    }

    /**
     * A Secure Resources segment and the resource's uid.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return new String[] {"Secure Resources", StringUtils.trimToEmpty(getUid())};
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.SECURE_RESOURCE;
    }
}
