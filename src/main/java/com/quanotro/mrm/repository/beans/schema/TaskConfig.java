package com.quanotro.mrm.repository.beans.schema;

import com.quanotro.sif.message.QuanotroObjectType;

/**
 * The task configuration of the ORS, which holds the task types.
 */
public class TaskConfig extends HubObject {

    private static final long serialVersionUID = 1L;

    private static final String[] GLOBAL_UID = {"CO CS Configs", "TaskConfiguration"};

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return GLOBAL_UID;
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TASK_CONFIGURATION;
    }
}
