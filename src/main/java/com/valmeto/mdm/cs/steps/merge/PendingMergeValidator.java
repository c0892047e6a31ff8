/*
 * Checks a merge request against one composite element, then recursively against its Child
 * elements. First it passes each override record of the element to FileAttachmentHelper. Then, for
 * every target and its sources, it asks MatchDataProvider how many other pending merges involve
 * that id, and fails the step if any are found. Both helpers are created from the StepContext
 * given to the constructor.
 */
package com.valmeto.mdm.cs.steps.merge;

import com.valmeto.mdm.cs.server.invoker.Child;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.FileAttachmentHelper;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.Record;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PendingMergeValidator {

    private static final String SIP_50225 = "SIP-50225";

    private final FileAttachmentHelper fileAttachmentHelper;
    private MatchDataProvider matchDataProvider;

    public PendingMergeValidator(StepContext stepContext) {
        matchDataProvider = new MatchDataProvider(stepContext);
        this.fileAttachmentHelper = new FileAttachmentHelper(stepContext);
    }

    /**
     * Replaces the provider created in the constructor; visible only within the package.
     */
    void setMatchDataProvider(MatchDataProvider matchDataProvider) {
        this.matchDataProvider = matchDataProvider;
    }

    public void execute(RequestToMerge requestToMerge, Composite composite, String interactionId)
            throws StepException {
        validateFileId(requestToMerge, composite);
        Map<String, Set<String >> sourcesToTarget = requestToMerge.getSourcesToTarget(composite);

        for(Map.Entry<String, Set<String>> entry : sourcesToTarget.entrySet()) {
            // The target is checked along with its sources; the set keeps each id once.
            Collection<String> ids = new HashSet<>(entry.getValue());
            ids.add(entry.getKey());
            for(String id : ids) {
                int otherPendingMerges = matchDataProvider.findOtherPendingMerges(composite, id, interactionId);
                // Any count above zero throws StepException with SIP_50225, ending the check
                // before the remaining ids and child elements.
                if(otherPendingMerges > 0) {
                    throw new StepException(SIP_50225, null);
                }
            }
        }

        // Recurses only into children that are Child instances, so each child gets the same
        // attachment and pending-merge checks after its parent, depth-first.
        Collection<Constrained> children = composite.getChildren();
        for (Constrained child : children) {
            if (child instanceof Child) {
                execute(requestToMerge, (Child) child, interactionId);
            }
        }
    }

    private void validateFileId(RequestToMerge requestToMerge, Composite composite) {
        Map<String, Record> overrides = requestToMerge.getOverrides(composite);
        // A null overrides map leaves nothing to handle for this element.
        if(overrides != null) {
            for(Record record : overrides.values()) {
                this.fileAttachmentHelper.handleFileAttachments(composite, record);
            }
        }
    }
}
