package com.quanotro.mrm.repository.beans.schema;

import java.util.List;

/**
 * A transformation of a group: it reads its inputs from the group's source and writes its outputs
 * to the group's target, by its type ("direct", "cleanse", "soap", ...).
 */
public interface BENodeTransformation {

    String getType();

    /**
     * @return the cleanse function or "service|operation" the type calls, or null
     */
    String getFunction();

    /**
     * @return the name of the output holding the call's status, or null
     */
    String getStatusOutput();

    /**
     * @return the pattern the whole status output must match, or null
     */
    String getStatusSuccess();

    List<? extends InOut> getInputs();

    List<? extends InOut> getOutputs();
}
