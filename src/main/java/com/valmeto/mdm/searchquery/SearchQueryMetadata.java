/*
 * Carries one search template: the business entity, the match rule set name, a type that defaults
 * to "extended", and the search fields with their mandatory flags. Besides plain accessors, it
 * derives name sets from the field list.
 */
package com.valmeto.mdm.searchquery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Bean for the search query transfer
 *
 */
public class SearchQueryMetadata {

    private String businessEntity;
    private String matchRuleSet;
    private String type = "extended";
    private List<SearchFieldMetadata> searchFields = new ArrayList<>();

    public SearchQueryMetadata() {
    }

    /**
     * The list reference is stored as given, so later changes by the caller show through
     * getSearchFields and the name methods.
     */
    public SearchQueryMetadata(String businessEntity, String matchRuleSet, List<SearchFieldMetadata> searchFields) {
        this.businessEntity = businessEntity;
        this.matchRuleSet = matchRuleSet;
        this.searchFields = searchFields;
    }

    public String getMatchRuleSet() {
        return matchRuleSet;
    }

    public void setMatchRuleSet(String matchRuleSet) {
        this.matchRuleSet = matchRuleSet;
    }

    public List<SearchFieldMetadata> getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(List<SearchFieldMetadata> searchFields) {
        this.searchFields = searchFields;
    }

    public String getBusinessEntity() {
        return businessEntity;
    }

    public void setBusinessEntity(String businessEntity) {
        this.businessEntity = businessEntity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds a new set on each call, so duplicate names collapse and a null field list gives an
     * empty set.
     */
    public Collection<String> getMandatoryFieldNames() {
        Collection<String> names = new HashSet<>();
        if (searchFields != null) {
            for (SearchFieldMetadata metadataSearchField : searchFields) {
                if (metadataSearchField.isMandatory()) {
                    names.add(metadataSearchField.getName());
                }
            }
        }
        return names;
    }

    /**
     * Same as the mandatory variant but without the flag test; the validator checks search field
     * names against this set.
     */
    public Collection<String> getAllFieldNames() {
        Collection<String> names = new HashSet<>();
        if (searchFields != null) {
            for (SearchFieldMetadata metadataSearchField : searchFields) {
                names.add(metadataSearchField.getName());
            }
        }
        return names;
    }
}
