package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposHmHierarchyDataObject;

import java.io.Serializable;

/**
 * A hierarchy of Hub Management: the relationship types that take part in it link its entities.
 */
public class HmHierarchy implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposHmHierarchyDataObject hierarchy;

    public HmHierarchy(ReposHmHierarchyDataObject hierarchy) {
        this.hierarchy = hierarchy;
    }

    /**
     * @return the hierarchy's row, with its display name and description
     */
    public ReposHmHierarchyDataObject getHierarchy() {
        return hierarchy;
    }

    public String getRowid() {
        return hierarchy.getPrimaryKey();
    }

    public String getCode() {
        return hierarchy.getCode();
    }
}
