package com.valmeto.mdm.cs.steps.merge;

import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;

/**
 * The entity as a merge of an interaction would make it, and the interaction.
 */
public class MergeCOResult {

    private final CompositeObjectBase object;

    private final String interactionId;

    public MergeCOResult(CompositeObjectBase object, String interactionId) {
        this.object = object;
        this.interactionId = interactionId;
    }

    public CompositeObjectBase getObject() {
        return object;
    }

    public String getInteractionId() {
        return interactionId;
    }
}
