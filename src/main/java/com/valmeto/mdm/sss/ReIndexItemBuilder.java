package com.valmeto.mdm.sss;

import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.RecordKey;

/**
 * Makes re-index items from what SIF calls did.
 */
public final class ReIndexItemBuilder {

    private ReIndexItemBuilder() {
    }

    /**
     * @param recordKey the record the call wrote
     * @param request the call, naming the base object
     * @param baseObjectName the base object when the request names another object; null to take
     *        the request's
     * @param deleted true when the call deleted the record
     */
    public static ReIndexItem createItem(RecordKey recordKey, QuanotroRequest request, String baseObjectName,
            boolean deleted) {
        String name = baseObjectName != null ? baseObjectName
                : QuanotroObjectType.getQuanotroObjectName(request.getQuanotroObjectUid(), QuanotroObjectType.BASE_OBJECT);
        return new ReIndexItem(name, recordKey, deleted);
    }
}
