package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.torsanor.util.BooleanUtil;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * The hub object of a CO element by its base object name, resolved in the repository.
 */
public class HubObjectImpl implements HubObject {

    private final String name;

    private final MrmBaseObject baseObject;

    public HubObjectImpl(String name, MrmRepository mrmRepository) {
        this.name = name;
        this.baseObject = mrmRepository.findBaseObjectByName(name);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @return false when the repository has no base object of the name
     */
    @Override
    public boolean isStateEnabled() {
        return baseObject != null && BooleanUtil.isTrue(baseObject.getTable().getStateManagementIndicator());
    }

    @Override
    public QuanotroUID getUid() {
        return new QuanotroUID(QuanotroObjectType.BASE_OBJECT, name);
    }

    /**
     * @return false when the repository has no base object of the name
     */
    @Override
    public boolean isVersionEnabled() {
        return baseObject != null && baseObject.isVersionEnabled();
    }

    /**
     * @return false when the repository has no base object of the name
     */
    @Override
    public boolean isHistoryEnabled() {
        return baseObject != null && baseObject.isHistoryEnabled();
    }
}
