package com.valmeto.mdm.cs.util;

import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.DeleteRequest;

/**
 * Builds the SIF requests the composite-service steps send for one record.
 */
public final class SifApiHelper {

    private SifApiHelper() {
    }

    /**
     * @return a delete of the record of the key, in the base object of the uid, in the interaction
     */
    public static QuanotroRequest createDeleteRequest(String interactionId, String uid, RecordKey recordKey) {
        DeleteRequest request = new DeleteRequest();
        request.setInteractionId(interactionId);
        request.setQuanotroObjectUid(uid);
        request.getRecordKeys().add(recordKey);
        return request;
    }
}
