/*
 * Checks a SearchQuery against what its business entity allows and trims its field lists in place.
 * Readable field names come from the SAM helper and match templates from the metadata repository,
 * both built on the same step context. A write rejects any unreadable field and, for type
 * "extended", any search field missing from the chosen rule set's template; a read drops
 * unreadable fields instead. Both end by removing disallowed entries from the query's own lists
 * and rejecting a query left with no search fields.
 */
package com.valmeto.mdm.searchquery;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.common.SipRuntimeException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * A class to validate {@link SearchQuery} objects. It checks access rights for
 * fields of business entity (trough data access manager) and checks additional validation's rules
 *
 */
public class SearchQueryValidator {

    private final SearchQueryMetaRepository queryMetaRepository;
    private final SearchQuerySAMHelper searchQuerySAMHelper;

    /**
     * @param stepContext {@link StepContext}.
     */
    public SearchQueryValidator(StepContext stepContext) {
        searchQuerySAMHelper = new LocalSearchQuerySAMHelper(stepContext);
        queryMetaRepository = new SearchQueryMetaRepositoryImpl(stepContext.getMrmRepository());
    }

    public void processForWrite(SearchQuery searchQuery) {
        processFields(searchQuery, true);
    }

    public void processForRead(SearchQuery searchQuery) {
        processFields(searchQuery, false);
    }

    private void processFields(SearchQuery searchQuery, boolean forWrite) {
        // check business entity
        String businessEntity = searchQuery.getBusinessEntity();
        // A blank entity fails with SIP-50255 before any metadata lookup.
        if (StringUtils.isBlank(businessEntity)) {
            throw new SipRuntimeException("SIP-50255");
        }
        // check if the user has permission for the fields in the query
        Set<String> searchFieldNames = getSearchFieldNames(searchQuery);
        Set<String> sortFieldNames = getSortFieldNames(searchQuery);
        // Search and sort names are pooled so one containsAll covers both.
        Collection<String> queryFieldNames = new HashSet<>();
        queryFieldNames.addAll(searchFieldNames);
        queryFieldNames.addAll(sortFieldNames);
        Set<String> readableFieldNames = searchQuerySAMHelper.getReadableFieldNames(businessEntity);
        if (!readableFieldNames.containsAll(queryFieldNames)) {
            if (forWrite) {
                throw new SipRuntimeException("SIP-50250");
            } else {
                //if a particular field is excluded (or just included) we'll remove this field from query fields
                queryFieldNames.retainAll(readableFieldNames);
                // The search and sort sets are narrowed too, because they drive the later
                // filtering. Example: query fields {a,b} with readable {a}: a read keeps a, and a
                // write fails with SIP-50250.
                searchFieldNames.retainAll(readableFieldNames);
                sortFieldNames.retainAll(readableFieldNames);
            }
        }
        if (forWrite && "extended".equals( searchQuery.getType())) {
            // A null or "NONE" match rule set selects the union template, so a search field passes
            // if any search rule set uses it.
            SearchQueryMetadata queryMetadata = queryMetaRepository.queryTemplate(businessEntity, searchQuery.getMatchRuleSet());
            Collection<String> matchableFieldNames = queryMetadata.getAllFieldNames();
            // A copy keeps searchFieldNames intact; what remains after removal are the
            // non-matchable names shown in the message.
            Collection<String> copy = new HashSet<>(searchFieldNames);
            copy.removeAll(matchableFieldNames);
            if (!copy.isEmpty()) {
                throw new SipRuntimeException("SIP-50253", copy.toString(), "Non-matchable field");
            }
        }
        //now check mandatory fields
        Collection<String> mandatoryFieldNames = Collections.emptyList();
        if (!searchFieldNames.containsAll(mandatoryFieldNames)) {
            HashSet<String> copy = new HashSet<>(mandatoryFieldNames);
            copy.removeAll(searchFieldNames);
            throw new SipRuntimeException("SIP-50254", copy.toString(), "Mandatory fields are not provided.");
        }
        // The query's lists change only after every check has passed. On write, all names are
        // already allowed here, so nothing is removed.
        filterOutFields(searchFieldNames, searchQuery.getSearchFields());
        filterOutFields(sortFieldNames, searchQuery.getSortFields());
        // Checked after filtering, so a read whose search fields were all unreadable fails with
        // SIP-50252, as does a query that had none.
        if (searchQuery.getSearchFields() == null || searchQuery.getSearchFields().isEmpty()) {
            throw new SipRuntimeException("SIP-50252");
        }
    }

    //removes the query fields whose names are absent in the allowed names collection
    private static void filterOutFields(Collection<String> allowedFieldNames, Iterable<? extends QueryField> queryFields) {
        // Entries are removed through the list's own iterator; a null list is left alone.
        if (queryFields != null) {
            for (Iterator<? extends QueryField> iterator = queryFields.iterator(); iterator.hasNext(); ) {
                QueryField queryField = iterator.next();
                if (!allowedFieldNames.contains(queryField.getName())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Duplicate names collapse into one entry, and a null list gives an empty set.
     */
    private static Set<String> getSearchFieldNames(SearchQuery searchQuery) {
        Set<String> fieldNames = new HashSet<>();
        List<SearchField> searchFields = searchQuery.getSearchFields();
        if (searchFields != null) {
            for (SearchField searchField : searchFields) {
                fieldNames.add(searchField.getName());
            }
        }
        return fieldNames;
    }

    /**
     * Same as getSearchFieldNames, for the sort fields.
     */
    private static Set<String> getSortFieldNames(SearchQuery searchQuery) {
        Set<String> fieldNames = new HashSet<>();
        List<SortField> sortFields = searchQuery.getSortFields();
        if (sortFields != null) {
            for (SortField sortField : sortFields) {
                fieldNames.add(sortField.getName());
            }
        }
        return fieldNames;
    }
}
