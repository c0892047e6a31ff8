/*
 * Holds one validation message as a serializable bean of three independent fields, each null until
 * its setter runs; nothing here ties the error id, text and level to one another.
 */
package com.quanotro.sif.message;

import java.io.Serializable;

/**
 * One message of a metadata validation: its error id, text and level.
 */
public class ValidationMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String errorId;

    private String text;

    /**
     * One of the five levels, from FATAL down to INFORMATIONAL; null when no level was set.
     */
    private ValidationMessageLevel level;

    public String getErrorId() {
        return errorId;
    }

    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ValidationMessageLevel getLevel() {
        return level;
    }

    public void setLevel(ValidationMessageLevel level) {
        this.level = level;
    }
}
