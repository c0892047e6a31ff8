package com.quanotro.mrm.repository.beans.schema;

import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A repository object with a uid of its own: its type, a dot, then its name, whose segments are
 * joined by "|" (for example "COLUMN.C_PARTY|FIRST_NAME" or "CO_NODE.Person|Address").
 */
public interface QuanotroObjectProvider {

    QuanotroObjectType getQuanotroObjectType(MrmRepository repository);

    /**
     * @return the name part of the uid
     */
    String getQuanotroObjectName(MrmRepository repository);

    /**
     * @return the uid
     */
    default String getQuanotroUid(MrmRepository repository) {
        return getQuanotroObjectType(repository).name() + "." + getQuanotroObjectName(repository);
    }
}
