package com.quanotro.mrm.repository.change;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change of one repository object: the object's uid (its type, a dot, then its name segments
 * joined by "|", for example "CO_ROOT.Person") and the uid of the object that holds it.
 */
public abstract class BasicChange extends Change {

    private static final long serialVersionUID = 1L;

    private final QuanotroObjectType objectType;

    private String id;

    private String parentId;

    /**
     * @param objectType the type of the changed object; null for a change whose object has no
     *        type of its own
     */
    protected BasicChange(QuanotroObjectType objectType) {
        this.objectType = objectType;
    }

    public QuanotroObjectType getObjectType() {
        return objectType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
