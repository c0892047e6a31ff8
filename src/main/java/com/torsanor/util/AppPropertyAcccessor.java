package com.torsanor.util;

/**
 * Reads the hub settings that several services ask for by name, from the main section of
 * {@link AppProperties}.
 */
public class AppPropertyAcccessor {

    /** The setting that turns the smart search (SearchEntity, task search on entity data) on. */
    public static final String SMART_SEARCH_ENABLED = "cmx.ss.enabled";

    private static final AppPropertyAcccessor INSTANCE = new AppPropertyAcccessor();

    protected AppPropertyAcccessor() {
    }

    public static AppPropertyAcccessor getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether the smart search is turned on; off when the setting is missing
     */
    public boolean isSmartSearchEnabled() {
        return AppProperties.getInstance().getBooleanProperty(SMART_SEARCH_ENABLED, false);
    }
}
