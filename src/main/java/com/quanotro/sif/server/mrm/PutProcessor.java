/*
 * Builds an ExecutionObjectPut for the request's record key and fills in the period dates and, if
 * present, the interaction id. It then runs it through Put.execute with the request, a new
 * PutResponse and an empty map. The response comes back with a success message only once
 * Put.execute returns.
 */
package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.datalayer.access.ExecutionObjectPut;
import com.valmeto.mdm.api.put.Put;
import com.valmeto.mdm.versioning.VersioningUtil;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.mrm.PutRequest;
import com.quanotro.sif.message.mrm.PutResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;

import java.util.HashMap;

/**
 * Handles PutRequest messages: puts the record through the put engine.
 */
public class PutProcessor extends RequestProcessorAdaptor {

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.UPDATE;
    }

    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        if (!(request instanceof PutRequest)) {
            throw new SipRuntimeException("SIP-14123", getRequestName());
        }
        PutRequest putRequest = (PutRequest) request;
        // A missing key or system name is rejected here with SIP-14104, before the key reaches
        // buildExecutionObjectPut.
        if (putRequest.getRecordKey() == null || putRequest.getRecordKey().getSystemName() == null) {
            throw new SipRuntimeException("SIP-14104", "A put needs the system of its record", putRequest.getRecordKey());
        }
        ExecutionObjectPut put = buildExecutionObjectPut(putRequest.getRecordKey());
        put.setPeriodStartDate(VersioningUtil.truncateEffectiveTimestamp(putRequest.getPeriodStartDate()));
        put.setPeriodEndDate(VersioningUtil.truncateEffectiveTimestamp(putRequest.getPeriodEndDate()));
        if (putRequest.getInteractionId() != null) {
            // The interaction id arrives as text, so a non-numeric value such as "12a" fails with
            // NumberFormatException.
            put.setInteractionId(Long.parseLong(putRequest.getInteractionId()));
        }
        PutResponse response = new PutResponse();
        Put.execute(connectionData, put, putRequest, response, new HashMap<String, Object>());
        // This is reached only if Put.execute returned, so the message never accompanies a failed
        // put.
        response.setMessage("The " + getRequestName() + " request was processed successfully");
        return response;
    }
}
