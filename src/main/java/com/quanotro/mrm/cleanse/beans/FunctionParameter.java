package com.quanotro.mrm.cleanse.beans;

import java.io.Serializable;

/**
 * An input or output of a cleanse function: its name and the code of its type ("string",
 * "integer", ...).
 */
public class FunctionParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String typeCode;

    public FunctionParameter(String name, String typeCode) {
        this.name = name;
        this.typeCode = typeCode;
    }

    public String getName() {
        return name;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
