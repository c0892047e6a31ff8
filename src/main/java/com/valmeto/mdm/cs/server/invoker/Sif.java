package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.valmeto.mdm.spi.cs.StepException;

/**
 * The SIF requests a step sends to the hub, in the ORS and as the user of its step context.
 */
public interface Sif {

    /**
     * Runs the request and gives its response; a failed request comes back as a StepException
     * with the SIF error code.
     */
    QuanotroResponse call(QuanotroRequest request) throws StepException;
}
