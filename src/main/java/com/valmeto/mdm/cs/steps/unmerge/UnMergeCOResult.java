package com.valmeto.mdm.cs.steps.unmerge;

import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;

/**
 * What an unmerge gives: the key of the entity taken out (none when a task was created instead),
 * the interaction of the unmerge and the process of its task.
 */
public class UnMergeCOResult {

    private BusinessEntityKey object;
    private String interactionId;
    private String processId;

    public BusinessEntityKey getObject() {
        return object;
    }

    public void setObject(BusinessEntityKey object) {
        this.object = object;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }
}
