package com.quanotro.sif.server.mrm;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.cleanse.CleanseEngine;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.mrm.CleanseRequest;
import com.quanotro.sif.message.mrm.CleanseResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sam.SecureResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The processor of the CLEANSE request: runs the named cleanse function of the cleanse engine on
 * the request's record and returns the record of its outputs.
 */
public class CleanseProcessor extends RequestProcessorAdaptor {

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.READ;
    }

    /**
     * A cleanse touches no table of the ORS.
     */
    @Override
    protected List<SecureResource> getRequestedResourceList(QuanotroRequest request) {
        return new ArrayList<>();
    }

    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        if (!(request instanceof CleanseRequest)) {
            throw new SipRuntimeException("SIP-14123", "CLEANSE", null, null);
        }
        CleanseRequest cleanseRequest = (CleanseRequest) request;
        CleanseResponse response = new CleanseResponse();
        response.setRecord(CleanseEngine.cleanse(cleanseRequest.getCleanseFunctionName(), cleanseRequest.getRecord()));
        return response;
    }
}
