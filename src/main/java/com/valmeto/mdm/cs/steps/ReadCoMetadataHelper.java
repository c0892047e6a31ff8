package com.valmeto.mdm.cs.steps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads the content metadata of a CO filter node: the system children (cross references,
 * history, matches, trust and best version of the truth) and the merge details it asks for.
 */
public final class ReadCoMetadataHelper {

    /**
     * The content metadata values that need the system children of a record loaded.
     */
    static final List<String> SYSTEM_CHILDREN = Collections.unmodifiableList(Arrays.asList("XREF", "PENDING_XREF",
            "DELETED_XREF", "HISTORY", "MATCH", "BVT", "TRUST", "CONTRIBUTING_XREF", "XREF_TRUST"));

    static final String BVT = "BVT";

    static final String MERGE_ORIGIN = "MERGE_ORIGIN";

    private ReadCoMetadataHelper() {
    }

    /**
     * @return true when the content metadata names a system child; a null list names none
     */
    public static boolean mustLoadSystemChildren(List<?> contentMetadata) {
        if (contentMetadata != null) {
            for (Object value : contentMetadata) {
                if (SYSTEM_CHILDREN.contains(String.valueOf(value))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true when the content metadata asks for the best version of the truth
     */
    public static boolean shouldAddBvt(List<?> contentMetadata) {
        return contentMetadata != null && contentMetadata.contains(BVT);
    }

    /**
     * @return true when the content metadata asks for the records a merge would take its values from
     */
    public static boolean shouldAddMergeOrigin(List<?> contentMetadata) {
        return contentMetadata != null && contentMetadata.contains(MERGE_ORIGIN);
    }
}
