package com.quanotro.sif.server.hm;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.hm.DeleteRelationshipRequest;
import com.quanotro.sif.message.mrm.DeleteRequest;
import com.quanotro.sif.server.RequestProcessorAdaptor;
import com.quanotro.sif.server.RequestRouter;

/**
 * Stand-in for the Hub Management engine's relationship delete, which also keeps the hierarchy:
 * this one deletes the relationship record of its base object through the delete (as SMOS when
 * asked), in the request's transaction when the calling thread has one on the ORS.
 */
public class DeleteRelationshipProcessor extends RequestProcessorAdaptor {

    @Override
    protected PrivilegeType getPrivilegeType() {
        return PrivilegeType.DELETE;
    }

    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        if (!(request instanceof DeleteRelationshipRequest)) {
            throw new SipRuntimeException("SIP-14123", getRequestName());
        }
        DeleteRelationshipRequest relationshipDelete = (DeleteRelationshipRequest) request;
        DeleteRequest delete = new DeleteRequest();
        delete.setOrsId(relationshipDelete.getOrsId());
        delete.setUsername(relationshipDelete.getUsername());
        delete.setPassword(relationshipDelete.getPassword());
        delete.setInteractionId(relationshipDelete.getInteractionId());
        delete.setQuanotroObjectUid(relationshipDelete.getQuanotroObjectUid());
        delete.setDeleteAsSMOS(relationshipDelete.isDeleteAsSMOS());
        delete.getRecordKeys().add(relationshipDelete.getRecordKey());
        try {
            return RequestRouter.getInstance().process(delete, false, false);
        } catch (QuanotroRequestException e) {
            throw new SipRuntimeException(e.getErrorCode(), e.getMessage(), null, e);
        }
    }
}
