/*
 * Asks the hub for a best-version-of-truth preview of a single record within one interaction. The
 * Simple overload derives the object uid, the record key and the versioning flag, then calls the
 * lower-level overload. That overload sends a PreviewBvtRequest limited to active records plus the
 * pending records of the interaction, and passes the effective date only for version-enabled
 * objects.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.PreviewBvtRequest;
import com.quanotro.sif.message.mrm.PreviewBvtResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class PromotePreviewHelper {

    private PromotePreviewHelper() {
    }

    public static Record previewBVT(StepContext stepContext, Simple model, Key key, String interactionId, Date effectiveDate) throws StepException {

        return previewBVT(stepContext, model.getHubObject().getUid().toString(), StepHelper.createRecordKey(key), interactionId, effectiveDate, model.getHubObject().isVersionEnabled());
    }

    public static Record previewBVT(StepContext stepContext, String uid, RecordKey key, String interactionId, Date effectiveDate, boolean versionEnabled) throws StepException {
        PreviewBvtRequest request = new PreviewBvtRequest();
        request.setQuanotroObjectUid(uid);
        request.setInteractionId(interactionId);
        // The request carries exactly one key, held in a modifiable list.
        request.setRecordKeyList(new ArrayList<>(Collections.singletonList(key)));
        stepContext.getMrmRepository().findObjectByQuanotroObjectUid(uid);

        //Full preview HUB_STATE_IND=0 records in this interaction and records HUB_STATE_IND = 1.
        // quotes in the interaction id are doubled so it stays a single SQL literal
        String escapedInteractionId = interactionId == null ? null : interactionId.replace("'", "''");
        // For interaction a'b the clause is HUB_STATE_IND = 1 OR (HUB_STATE_IND = 0 AND
        // INTERACTION_ID='a''b'). A null interaction id is appended as the text null, giving
        // INTERACTION_ID='null'.
        StringBuilder filterClause = new StringBuilder("HUB_STATE_IND = 1 OR (");
        filterClause.append("HUB_STATE_IND").append(" = 0 AND ").append("INTERACTION_ID").append("='").append(escapedInteractionId).append("')");
        request.setFilterClause(filterClause.toString());

        request.setPromotePairedXrefs(true);
        // For objects that are not version-enabled, the effective date is not sent.
        if (versionEnabled) {
            request.setEffectiveDate(effectiveDate);
        }
        // The cast assumes the hub answers with a PreviewBvtResponse; only its record is returned.
        PreviewBvtResponse response = (PreviewBvtResponse) stepContext.getSif().call(request);
        return response.getRecord();
    }
}
