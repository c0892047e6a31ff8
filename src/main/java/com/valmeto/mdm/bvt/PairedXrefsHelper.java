/*
 * Finds cross-reference rows that share a source identity but differ in state, for use when
 * pending rows are merged into their partners. wrap turns raw rows into a set of wrappers,
 * findPairedPendingXrefs groups those wrappers by source id and keeps only ids with exactly two
 * qualifying rows, and hasPaired checks a single row against a raw collection. shouldProceed is
 * the shared null-or-empty guard. The class holds no state.
 */
package com.valmeto.mdm.bvt;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.cs.xref.XrefRowWrapper;
import com.valmeto.mdm.cs.xref.XrefSourceId;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

public class PairedXrefsHelper {

    /**
     * Collects into an immutable set, so rows whose wrappers compare equal become one entry and
     * the result can be smaller than the input; a null collection makes Validate throw
     * IllegalArgumentException.
     */
    public Set<XrefRowWrapper> wrap(Collection<XrefRow> xrefs) {
        Validate.notNull(xrefs);
        return FluentIterable.from(xrefs).transform(new Function<XrefRow, XrefRowWrapper>() {
            @Override
            public XrefRowWrapper apply(XrefRow input) {
                return new XrefRowWrapper(input);
            }
        }).toSet();
    }

    /**
     * True when another row has the given interaction id, the same source key as row, a state
     * other than DELETED and a state unlike row's own; row itself never matches, since its state
     * equals its own. An empty collection gives false, and a null interactionId throws once any
     * element is tested.
     */
    public boolean hasPaired(Collection<XrefRow> xrefs, final Long interactionId, XrefRow row) {
        final HubStateIndicator ind = HubStateIndicator.getState(row.getHubStateIndicator());
        final String sourceKey = row.getSourceKey().toString();
        return FluentIterable.from(xrefs).filter(new Predicate<XrefRow>() {
            @Override
            public boolean apply(XrefRow input) {
                HubStateIndicator hubStateIndicator = HubStateIndicator.getState(input.getHubStateIndicator());
                return interactionId.equals(input.getInteractionId())
                        && input.getSourceKey().equals(sourceKey)
                        && !HubStateIndicator.DELETED.equals(hubStateIndicator)
                        && !ind.equals(hubStateIndicator);
            }
        }).first().isPresent();
    }

    public Map<XrefSourceId, List<XrefRowWrapper>> findPairedPendingXrefs(Set<XrefRowWrapper> bvtXrefs,
            Long interactionId) {
        if (!shouldProceed(bvtXrefs)) {
            return Collections.emptyMap();
        }

        Map<XrefSourceId, List<XrefRowWrapper>> pairedXrefs = new HashMap<>();

        for (XrefRowWrapper xrefRow : bvtXrefs) {
            // Rows with a negative hub state value are left out before grouping.
            if (xrefRow.getXref().getHubStateIndicator() < 0) {
                continue;
            }

            // find only paired xrefs with interactionId or just linked
            if (!(interactionId == null || (interactionId != null && (xrefRow.isActive() || interactionId
                    .equals(xrefRow.getXref().getInteractionId())))
            )) {
                // With no interaction id every remaining row qualifies; otherwise a row must be
                // active or carry that id, so for interaction 7 a pending row of interaction 9 is
                // skipped.
                continue;
            }

            XrefSourceId id = xrefRow.getId().getXrefSourceId();
            List<XrefRowWrapper> paired = pairedXrefs.get(id);
            if (paired == null) {
                paired = new ArrayList<>();
                pairedXrefs.put(id, paired);
            }
            paired.add(xrefRow);
        }

        // Maps.filterEntries returns a live view over pairedXrefs, so the predicate runs when
        // entries are read rather than here.
        return Maps.filterEntries(pairedXrefs, new Predicate<Map.Entry<XrefSourceId, List<XrefRowWrapper>>>() {
            @Override
            public boolean apply(Map.Entry<XrefSourceId, List<XrefRowWrapper>> input) {
                // A source id with three or more qualifying rows makes Validate throw
                // IllegalArgumentException once that entry is examined.
                Validate.isTrue(input.getValue().size() <= 2);
                return input.getValue().size() == 2; // keys which have two xrefs
            }
        });
    }

    public boolean shouldProceed(Collection<?> bvtXrefs) {
        return bvtXrefs != null && !bvtXrefs.isEmpty();
    }

}
