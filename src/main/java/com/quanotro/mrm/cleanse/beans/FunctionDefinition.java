/*
 * Holds a cleanse function's signature, which CleanseEngine builds at registration and reads to
 * pick the input fields and name the output field.
 */
package com.quanotro.mrm.cleanse.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The signature of a cleanse function: its name and its inputs and outputs, in order.
 */
public class FunctionDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final List<FunctionParameter> inputs;

    private final List<FunctionParameter> outputs;

    public FunctionDefinition(String name, List<FunctionParameter> inputs, List<FunctionParameter> outputs) {
        this.name = name;
        this.inputs = inputs;
        this.outputs = outputs;
    }

    public String getName() {
        return name;
    }

    public List<FunctionParameter> getInputs() {
        return inputs;
    }

    /**
     * CleanseEngine.cleanse names its one result field after the first output, so this list must
     * not be empty.
     */
    public List<FunctionParameter> getOutputs() {
        return outputs;
    }
}
