package com.valmeto.mdm.statemanagement;

import com.quanotro.sif.message.HubStateIndicator;

/**
 * The facts a hub state change starts from: the state asked for, the states of the incoming
 * cross-reference row and of the record as they are, which row is incoming (system and source
 * key, or one row by its rowid) and the interaction that asks.
 */
public class HubStateManagerInput {

    private final HubStateIndicator incomingState;

    private final HubStateIndicator existingXrefState;

    private final HubStateIndicator existingBoState;

    private final String incomingPkeySrcObject;

    private final String incomingRowidSystem;

    private Long incomingRowidXref;

    private Long interactionId;

    public HubStateManagerInput(HubStateIndicator incomingState, HubStateIndicator existingXrefState,
            HubStateIndicator existingBoState, String incomingPkeySrcObject, String incomingRowidSystem) {
        this.incomingState = incomingState;
        this.existingXrefState = existingXrefState;
        this.existingBoState = existingBoState;
        this.incomingPkeySrcObject = incomingPkeySrcObject;
        this.incomingRowidSystem = incomingRowidSystem;
    }

    public HubStateIndicator getIncomingState() {
        return incomingState;
    }

    public HubStateIndicator getExistingXrefState() {
        return existingXrefState;
    }

    public HubStateIndicator getExistingBoState() {
        return existingBoState;
    }

    public String getIncomingPkeySrcObject() {
        return incomingPkeySrcObject;
    }

    public String getIncomingRowidSystem() {
        return incomingRowidSystem;
    }

    /**
     * @return the rowid of the one cross-reference row the change is about, or null for all rows
     *         of the source key
     */
    public Long getIncomingRowidXref() {
        return incomingRowidXref;
    }

    public void setIncomingRowidXref(Long incomingRowidXref) {
        this.incomingRowidXref = incomingRowidXref;
    }

    public Long getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(Long interactionId) {
        this.interactionId = interactionId;
    }
}
