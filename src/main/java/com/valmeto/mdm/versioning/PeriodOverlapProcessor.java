package com.valmeto.mdm.versioning;

import com.quanotro.mrm.repository.util.UberUtil;

/**
 * Knows, for the versioning work of the current thread, which system is the SMOS system: its
 * versions stand in the period context of every source key.
 */
public final class PeriodOverlapProcessor {

    private static final ThreadLocal<String> SMOS_ROWID = new ThreadLocal<>();

    private PeriodOverlapProcessor() {
    }

    /**
     * @param smosRowid the rowid of the SMOS system of the ORS worked on; null when it has none
     */
    public static void setupContext(String smosRowid) {
        SMOS_ROWID.set(smosRowid);
    }

    /**
     * @return true when the system is the SMOS system set up for this thread
     */
    public static boolean isSMOS(String rowidSystem) {
        return SMOS_ROWID.get() != null && UberUtil.equalsTrimmed(SMOS_ROWID.get(), rowidSystem);
    }
}
