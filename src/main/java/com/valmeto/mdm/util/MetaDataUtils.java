package com.valmeto.mdm.util;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.loader.RepositoryLoader;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * Access to the metadata repository of an ORS.
 */
public class MetaDataUtils {

    /**
     * @return the repository of the ORS
     */
    public static MrmRepository getMrmRepository(ConnectionData connectionData) throws ReposException {
        try {
            return RepositoryLoader.load(connectionData);
        } catch (DataAccessException e) {
            throw new ReposException(e, "Error loading the repository of " + connectionData.getDatabaseId());
        }
    }

    /**
     * @return the hub state of the stored indicator value
     */
    public static HubStateIndicator getHubStateIndicator(Integer value) {
        return HubStateIndicator.fromValue(value);
    }

    /**
     * Finds the base object a request names: BASE_OBJECT.name, or PACKAGE.name for the wrapper
     * package a base object has under its own name, or the plain name.
     *
     * @return the base object, or null when the uid names none
     */
    public static MrmBaseObject findBaseObjectByUid(MrmRepository repository, String uid) {
        if (uid == null) {
            return null;
        }
        String name = QuanotroObjectType.getQuanotroObjectName(
                QuanotroObjectType.getQuanotroObjectName(uid, QuanotroObjectType.BASE_OBJECT), QuanotroObjectType.PACKAGE);
        return repository.findBaseObjectByName(name);
    }

    /**
     * @return the rowid padded as the ROWID_OBJECT column stores it
     */
    public static String getFormatedRowidObject(String rowid) {
        return com.torsanor.util.StringUtil.padRowid(rowid);
    }
}
