package com.valmeto.mdm.api.delete;

import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.statemanagement.HubStateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the pending rows a delete removes that another interaction holds: the work of that
 * interaction, and its tasks, lose those rows.
 */
class DeleteTaskProcessor {

    private final List<XrefRow> pendingOfOtherInteractions = new ArrayList<>();

    void init(Deala deala, DeleteMetaData metaData, DeleteWorkspace ws, Long interactionId) {
        pendingOfOtherInteractions.clear();
        for (XrefRow xref : ws.xrefsToDelete.values()) {
            if (HubStateUtil.isPending(xref) && xref.getInteractionId() != null
                    && !xref.getInteractionId().equals(interactionId)) {
                pendingOfOtherInteractions.add(xref);
            }
        }
    }

    List<XrefRow> getPendingOfOtherInteractions() {
        return pendingOfOtherInteractions;
    }
}
