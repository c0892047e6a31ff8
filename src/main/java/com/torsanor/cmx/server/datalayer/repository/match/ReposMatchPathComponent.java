package com.torsanor.cmx.server.datalayer.repository.match;

import com.torsanor.util.BooleanUtil;
import com.quanotro.mrm.repository.beans.schema.MrmMatchPathComponent;

import java.io.Serializable;

/**
 * A step of a match path, as the match code addresses it: the table it leads to and the step
 * above it.
 */
public class ReposMatchPathComponent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MrmMatchPathComponent component;

    public ReposMatchPathComponent(MrmMatchPathComponent component) {
        this.component = component;
    }

    public String getRowid() {
        return component.getRowid();
    }

    public String getName() {
        return component.getName();
    }

    public String getParentTableId() {
        return component.getParentTableId();
    }

    /**
     * @return the rowid of the component above this one, or null for the path's root
     */
    public String getParentComponentId() {
        return component.getParentPathComponentId();
    }

    /**
     * @return the table whose match input the component's table has of its own, or null
     */
    public String getMtipId() {
        return component.getDataObject().getMtipRowId();
    }

    public boolean isCheckForMissingChildren() {
        return BooleanUtil.isTrue(component.getDataObject().getCheckMissingChildrenIndicator());
    }
}
