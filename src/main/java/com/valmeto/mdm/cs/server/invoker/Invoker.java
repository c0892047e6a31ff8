package com.valmeto.mdm.cs.server.invoker;

import com.valmeto.mdm.sdo.cs.base.CsRequest;
import com.valmeto.mdm.spi.cs.StepException;

/**
 * Runs a composite-service request from within a step, for the user and ORS of the step context.
 */
public interface Invoker {

    /**
     * @param request the request, such as a GetMetadata or a ReadEntity
     * @param config the processor's configuration; null for processors that take none
     * @return the response of the request's processor, such as a GetMetadataReturn
     */
    Object invoke(CsRequest request, Object config) throws StepException;
}
