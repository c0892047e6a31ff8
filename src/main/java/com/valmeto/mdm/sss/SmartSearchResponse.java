package com.valmeto.mdm.sss;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The answer to a {@link SmartSearchRequest}: the hits of the requested page, each a map with
 * "co_id" (the record's rowid), "co_name" and "url" (the rowid key that ReadEntity reads by), the
 * facets counted over all hits, and the number of all hits.
 */
public class SmartSearchResponse {

    private Collection<Map<String, Object>> docsPage = new ArrayList<>();

    private List<SmartSearchFacetResult> facetResult = new ArrayList<>();

    private long searchHitCount;

    public Collection<Map<String, Object>> getDocsPage() {
        return docsPage;
    }

    public void setDocsPage(Collection<Map<String, Object>> docsPage) {
        this.docsPage = docsPage;
    }

    public List<SmartSearchFacetResult> getFacetResult() {
        return facetResult;
    }

    public void setFacetResult(List<SmartSearchFacetResult> facetResult) {
        this.facetResult = facetResult;
    }

    public long getSearchHitCount() {
        return searchHitCount;
    }

    public void setSearchHitCount(long searchHitCount) {
        this.searchHitCount = searchHitCount;
    }
}
