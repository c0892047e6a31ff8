package com.valmeto.mdm.batch.smartsearch;

import com.quanotro.sif.message.HubStateIndicator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Settings shared by the smart-search index builders.
 */
public final class SmartSearchHelper {

    /**
     * The hub states of the records that the smart-search index holds: active and pending ones;
     * deleted records are left out.
     */
    public static final List<HubStateIndicator> HUB_STATES_TO_INDEX_IN_SMART_SEARCH = Collections
            .unmodifiableList(Arrays.asList(HubStateIndicator.ACTIVE, HubStateIndicator.PENDING));

    private SmartSearchHelper() {
    }
}
