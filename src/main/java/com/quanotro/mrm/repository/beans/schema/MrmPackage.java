package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposPackageDataObject;
import com.torsanor.util.BooleanUtil;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A package of the ORS: a named query over its tables.
 */
public class MrmPackage extends HubObject {

    private static final long serialVersionUID = 1L;

    private final ReposPackageDataObject pack;

    public MrmPackage(ReposPackageDataObject pack) {
        this.pack = pack;
    }

    public String getName() {
        return pack.getName();
    }

    public String getRowid() {
        return pack.getPrimaryKey();
    }

    /**
     * @return the rowid of the saved query whose SQL the package runs
     */
    public String getQueryId() {
        return pack.getRowidQuery();
    }

    public boolean isSystemObject() {
        return BooleanUtil.isTrue(pack.getSystemIndicator());
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return new String[] {"Packages", getName()};
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.PACKAGE;
    }
}
