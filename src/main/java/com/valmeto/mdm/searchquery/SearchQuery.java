package com.valmeto.mdm.searchquery;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved search query of a business entity: its search and sort fields and the match rule set it
 * searches with. Public queries are seen by every user, others only by their owner. It is stored
 * as JSON in the BES query group of the repository.
 */
public class SearchQuery {

    private String name;

    private String businessEntity;

    private boolean publicQuery;

    /**
     * "extended" for a query whose search fields must belong to its match rule set's template.
     */
    private String type;

    private String matchRuleSet;

    private List<SearchField> searchFields = new ArrayList<>();

    private List<SortField> sortFields = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(String businessEntity) {
        this.businessEntity = businessEntity;
    }

    public boolean isPublicQuery() {
        return publicQuery;
    }

    public void setPublicQuery(boolean publicQuery) {
        this.publicQuery = publicQuery;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMatchRuleSet() {
        return matchRuleSet;
    }

    public void setMatchRuleSet(String matchRuleSet) {
        this.matchRuleSet = matchRuleSet;
    }

    /**
     * @return the live list of the search fields
     */
    public List<SearchField> getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(List<SearchField> searchFields) {
        this.searchFields = searchFields;
    }

    /**
     * @return the live list of the sort fields
     */
    public List<SortField> getSortFields() {
        return sortFields;
    }

    public void setSortFields(List<SortField> sortFields) {
        this.sortFields = sortFields;
    }
}
