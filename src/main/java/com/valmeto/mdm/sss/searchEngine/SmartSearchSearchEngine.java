package com.valmeto.mdm.sss.searchEngine;

import com.quanotro.common.SipException;
import com.valmeto.mdm.sss.SmartSearchRequest;
import com.valmeto.mdm.sss.SmartSearchResponse;

/**
 * The smart search as a search engine: the business entity records a query finds, each document
 * with the "url" of its record ("entity|rowid").
 */
public interface SmartSearchSearchEngine {

    SmartSearchResponse search(SmartSearchRequest request) throws SipException;
}
