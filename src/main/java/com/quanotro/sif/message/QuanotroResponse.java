package com.quanotro.sif.message;

import java.io.Serializable;

/**
 * The answer to a SIF request, with a message on how it went.
 */
public abstract class QuanotroResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private String interactionId;

    /**
     * @return the interaction the request ran in, or null when it named none
     */
    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }
}
