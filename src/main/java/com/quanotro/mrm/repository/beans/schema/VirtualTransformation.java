package com.quanotro.mrm.repository.beans.schema;

import java.util.List;

/**
 * A transformation that no config holds: one built by the code from its inputs and outputs. It
 * calls no function and has no status.
 */
public class VirtualTransformation implements BENodeTransformation {

    private final String type;

    private final List<InOut> inputs;

    private final List<InOut> outputs;

    public VirtualTransformation(String type, List<InOut> inputs, List<InOut> outputs) {
        this.type = type;
        this.inputs = inputs;
        this.outputs = outputs;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getFunction() {
        return null;
    }

    @Override
    public String getStatusOutput() {
        return null;
    }

    @Override
    public String getStatusSuccess() {
        return null;
    }

    @Override
    public List<InOut> getInputs() {
        return inputs;
    }

    @Override
    public List<InOut> getOutputs() {
        return outputs;
    }
}
