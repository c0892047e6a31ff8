package com.quanotro.mrm.repository.beans.changes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An error found while validating or applying a change: a message id with its parameters, and the
 * change (its change id and its index in the list) it was found on.
 */
public class ChangeError implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String errorId;

    private final List<String> parameters = new ArrayList<>();

    private String actionId;

    private String sourceActionId;

    private int sourceActionIndex = -1;

    public ChangeError(String errorId) {
        this.errorId = errorId;
    }

    /**
     * @return the key of the error's text in the change message bundle
     */
    public String getErrorId() {
        return errorId;
    }

    /**
     * @return the live list of the text's parameters, {0} first
     */
    public List<String> getParameters() {
        return parameters;
    }

    /**
     * @return the kind of action the error belongs to, when the execution names one
     */
    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /**
     * @return the change id of the change the error was found on
     */
    public String getSourceActionId() {
        return sourceActionId;
    }

    public void setSourceActionId(String sourceActionId) {
        this.sourceActionId = sourceActionId;
    }

    /**
     * @return the index of that change in the list, or -1
     */
    public int getSourceActionIndex() {
        return sourceActionIndex;
    }

    public void setSourceActionIndex(int sourceActionIndex) {
        this.sourceActionIndex = sourceActionIndex;
    }

    @Override
    public String toString() {
        return errorId + parameters;
    }
}
