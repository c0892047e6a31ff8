package com.valmeto.mdm.sss;

/**
 * Gives the smart-search client; with no smart-search server, the stand-in that searches the ORS
 * tables ({@link SmartSearchClient}).
 */
public final class SmartSearchClientFactory {

    private SmartSearchClientFactory() {
    }

    public static SmartSearchClient clientForSearch() {
        return new SmartSearchClient();
    }
}
