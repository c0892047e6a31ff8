package com.quanotro.mrm.repository.beans.schema;

import com.quanotro.mrm.cleanse.beans.FunctionDefinition;

import java.io.Serializable;

/**
 * A cleanse function of the hub: the library that holds it and its signature. Transformations
 * name it as "library|function".
 */
public class MrmCleanseFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String libraryName;

    private final FunctionDefinition function;

    public MrmCleanseFunction(String libraryName, FunctionDefinition function) {
        this.libraryName = libraryName;
        this.function = function;
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getName() {
        return function.getName();
    }

    public FunctionDefinition getFunction() {
        return function;
    }
}
