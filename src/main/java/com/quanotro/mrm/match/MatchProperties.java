package com.quanotro.mrm.match;

import com.torsanor.util.AppProperties;

/**
 * The match settings of the server (cmx.server.match.*).
 */
public final class MatchProperties {

    private MatchProperties() {
    }

    private static AppProperties settings() {
        return AppProperties.getInstance();
    }

    /**
     * @return whether match data goes to the matching library as UTF-16LE (cmx.server.match.utf16a)
     */
    public static boolean isUTF16a() {
        return settings().getBooleanProperty("cmx.server.match.utf16a", false);
    }

    /**
     * @return whether match calls ask for the light weight match (cmx.server.match.lwm)
     */
    public static boolean isLwmEnabled() {
        return settings().getBooleanProperty("cmx.server.match.lwm", false);
    }

    /**
     * @return the controls added to match calls with the light weight match
     *         (cmx.server.match.lwm_parameter)
     */
    public static String getLwmParameter() {
        return settings().getProperty("cmx.server.match.lwm_parameter", "");
    }

    /**
     * @return whether the statistics of the matching library are read after each match call
     *         (cmx.server.match.statistics)
     */
    public static boolean isStatisticsEnabled() {
        return settings().getBooleanProperty("cmx.server.match.statistics", false);
    }

    /**
     * @return whether the matching library caches its scores (cmx.server.match.scache)
     */
    public static boolean isScache() {
        return settings().getBooleanProperty("cmx.server.match.scache", false);
    }

    /**
     * @return the search level of searches of a rule set that does not search by its rules
     *         (cmx.server.match.searcher_search_level, Typical)
     */
    public static String getSearcherSearchLevel() {
        return settings().getProperty("cmx.server.match.searcher_search_level", "Typical");
    }
}
