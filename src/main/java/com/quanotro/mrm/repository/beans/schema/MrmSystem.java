package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposSystemDataObject;
import com.torsanor.util.BooleanUtil;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A source system of the ORS, whose records the base objects hold as cross-references.
 */
public class MrmSystem extends HubObject {

    private static final long serialVersionUID = 1L;

    private ReposSystemDataObject system;

    public ReposSystemDataObject getSystem() {
        return system;
    }

    public void setSystem(ReposSystemDataObject system) {
        this.system = system;
    }

    public String getName() {
        return system.getName();
    }

    /**
     * @return true for the default system, the one changes made in the hub itself come from
     */
    public boolean isDefaultSystem() {
        return BooleanUtil.isTrue(system.getDefaultSystemIndicator());
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return new String[] {"Systems", getName()};
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.SYSTEM;
    }

    /**
     * @return true for the SMOS system
     */
    public boolean isSmos() {
        return BooleanUtil.isTrue(system.getSmosIndicator());
    }
}
