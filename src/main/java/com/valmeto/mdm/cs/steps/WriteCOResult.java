package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;

/**
 * What a composite-object write gives back: the object written, with the rowid of each record it
 * created set on its node, the process started for the write (none without a workflow) and the
 * interaction the write ran in.
 */
public class WriteCOResult {

    private final CompositeObjectBase object;
    private final String processId;
    private final String interactionId;

    public WriteCOResult(CompositeObjectBase object, String processId, String interactionId) {
        this.object = object;
        this.processId = processId;
        this.interactionId = interactionId;
    }

    public CompositeObjectBase getObject() {
        return object;
    }

    public String getProcessId() {
        return processId;
    }

    public String getInteractionId() {
        return interactionId;
    }
}
