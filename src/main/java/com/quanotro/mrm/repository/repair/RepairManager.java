package com.quanotro.mrm.repository.repair;

import java.util.Collections;
import java.util.Set;

/**
 * Knows which metadata validation errors can be repaired automatically. No repair ships with the
 * hub, so no error id has a fix.
 */
public class RepairManager {

    private static final Set<String> ERRORS_WITH_FIX = Collections.emptySet();

    public static Boolean hasFix(String errorId) {
        return ERRORS_WITH_FIX.contains(errorId);
    }
}
