package com.valmeto.mdm.sss.searchEngine;

import com.valmeto.mdm.sss.SmartSearchClientFactory;

/**
 * Gives the smart-search engine: the search of the smart-search client
 * ({@link SmartSearchClientFactory#clientForSearch()}).
 */
public final class SmartSearchSearchEngineFactory {

    private SmartSearchSearchEngineFactory() {
    }

    public static SmartSearchSearchEngine getSearchEngine() {
        return request -> SmartSearchClientFactory.clientForSearch().search(request);
    }
}
