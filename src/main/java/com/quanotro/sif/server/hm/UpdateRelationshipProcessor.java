package com.quanotro.sif.server.hm;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.hm.UpdateRelationshipRequest;
import com.quanotro.sif.message.hm.UpdateRelationshipResponse;
import com.quanotro.sif.message.mrm.PutRequest;
import com.quanotro.sif.message.mrm.PutResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;
import com.quanotro.sif.server.RequestRouter;

/**
 * Stand-in for the Hub Management engine's relationship update, which also checks the
 * relationship type against the types of the entities it joins and keeps the hierarchy: this one
 * puts the relationship record into its base object through the put, in the request's transaction
 * when the calling thread has one on the ORS.
 */
public class UpdateRelationshipProcessor extends RequestProcessorAdaptor {

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.UPDATE;
    }

    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        if (!(request instanceof UpdateRelationshipRequest)) {
            throw new SipRuntimeException("SIP-14123", getRequestName());
        }
        UpdateRelationshipRequest update = (UpdateRelationshipRequest) request;
        PutRequest put = new PutRequest();
        put.setOrsId(update.getOrsId());
        put.setUsername(update.getUsername());
        put.setPassword(update.getPassword());
        put.setInteractionId(update.getInteractionId());
        put.setRecordKey(update.getRecordKey());
        update.getRecord().setQuanotroObjectUid(update.getQuanotroObjectUid());
        put.setRecord(update.getRecord());
        put.setPeriodStartDate(update.getPeriodStartDate());
        put.setPeriodEndDate(update.getPeriodEndDate());
        put.setGenerateSourceKey(update.getRecordKey().getSourceKey() == null && update.getRecordKey().getRowid() == null);
        try {
            PutResponse putResponse = (PutResponse) RequestRouter.getInstance().process(put, false, false);
            UpdateRelationshipResponse response = new UpdateRelationshipResponse();
            response.setRecordKey(putResponse.getRecordKey());
            response.setInteractionId(putResponse.getInteractionId());
            response.setMessage("The " + getRequestName() + " request was processed successfully");
            return response;
        } catch (QuanotroRequestException e) {
            throw new SipRuntimeException(e.getErrorCode(), e.getMessage(), null, e);
        }
    }
}
