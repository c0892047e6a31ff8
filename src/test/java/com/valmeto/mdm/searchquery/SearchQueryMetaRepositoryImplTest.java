/*
 * Builds search query templates from the sample's match rule sets through
 * SearchQueryMetaRepositoryImpl and checks their fields. It also checks the template for no rule
 * set and the error codes for unknown or non-search names. Saved query filters and the MET names
 * of public and private queries are checked too. Each test loads its own repository from the
 * sample with the match rule rows added.
 */
package com.valmeto.mdm.searchquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.SampleRepository;

/**
 * Search query templates of the sample Person CO from its match rule sets, and saved query filters.
 */
class SearchQueryMetaRepositoryImplTest {

    /**
     * Rule set Name (search) matches on FIRST_NAME, a match key, and on the Address CITY along the
     * path of C_ADDRESS_FK_PARTY; rule set Batch is not for search.
     */
    static final String[] MATCH_RULES = {
        "INSERT INTO C_REPOS_MATCH_SET (ROWID_MATCH_SET, ROWID_TABLE, MATCH_SET_NAME, DEFAULT_IND, SEARCH_MATCH_SET_IND) VALUES ('SVR1.5       1', 'SVR1.1       1', 'Name', 0, 1),"
                + " ('SVR1.5       2', 'SVR1.1       1', 'Batch', 1, 0)",
        "INSERT INTO C_REPOS_MATCH_RULE (ROWID_MATCH_RULE, ROWID_MATCH_SET, MATCH_FOR_ROWID_TABLE, RULE_NO, AUTOMERGE_IND)"
                + " VALUES ('SVR1.6       1', 'SVR1.5       1', 'SVR1.1       1', 1, 0),"
                + " ('SVR1.6       2', 'SVR1.5       2', 'SVR1.1       1', 1, 0)",
        "INSERT INTO C_REPOS_MATCH_RULE_COMP (ROWID_MATCH_RULE_COMP, ROWID_MATCH_RULE, ROWID_MATCH_COLUMN)"
                + " VALUES ('SVR1.7       1', 'SVR1.6       1', 'SVR1.8       1'),"
                + " ('SVR1.7       2', 'SVR1.6       1', 'SVR1.8       2'), ('SVR1.7       3', 'SVR1.6       2', 'SVR1.8       1')",
        "INSERT INTO C_REPOS_MATCH_COLUMN (ROWID_MATCH_COLUMN, MATCH_KEY_IND, ROWID_PATH_COMPONENT) VALUES ('SVR1.8       1', 1, NULL), ('SVR1.8       2', 0, 'SVR1.9       2')",
        "INSERT INTO C_REPOS_MATCH_COLUMN_SOURCE VALUES ('SVR1.10      1', 'SVR1.8       1', 'SVR1.2       1'),"
                + " ('SVR1.10      2', 'SVR1.8       2', 'SVR1.2       3')",
        "INSERT INTO C_REPOS_MATCH_PATH_COMPONENT (ROWID_PATH_COMPONENT, ROWID_KEY_CONSTRAINT, ROWID_PARENT_PATH_COMPONENT) VALUES ('SVR1.9       1', 'SVR1.3       1', NULL),"
                + " ('SVR1.9       2', 'SVR1.3       1', 'SVR1.9       1')"};

    @Test
    void templatesComeFromTheSearchRuleSets() throws Exception {
        SearchQueryMetaRepository templates = new SearchQueryMetaRepositoryImpl(SampleRepository.load(MATCH_RULES));
        SearchQueryMetadata name = templates.queryTemplate("Person", "Name");
        // Only the match key column FIRST_NAME is mandatory. The CITY column, reached through the
        // path component, appears as Address.city among all the fields.
        assertEquals(new HashSet<>(Arrays.asList("firstName")), name.getMandatoryFieldNames());
        assertEquals(new HashSet<>(Arrays.asList("firstName", "Address.city")), name.getAllFieldNames());

        List<SearchQueryMetadata> all = templates.queryTemplates("Person").getItems();
        // The search rule set Name comes first, then a NONE template with the same fields and no
        // mandatory ones.
        assertEquals(Arrays.asList("Name", "NONE"), Arrays.asList(all.get(0).getMatchRuleSet(), all.get(1).getMatchRuleSet()));
        assertEquals(name.getAllFieldNames(), all.get(1).getAllFieldNames());
        assertTrue(all.get(1).getMandatoryFieldNames().isEmpty());
        // Asking for no rule set gives the NONE template's fields.
        assertEquals(all.get(1).getAllFieldNames(), templates.queryTemplate("Person", null).getAllFieldNames());
    }

    @Test
    void unknownEntitiesAndRuleSetsAreRefused() throws Exception {
        SearchQueryMetaRepository templates = new SearchQueryMetaRepositoryImpl(SampleRepository.load(MATCH_RULES));
        // An unknown entity gives SIP-50131, an unknown rule set SIP-16120, and a rule set that is
        // not for search SIP-50271.
        assertEquals("SIP-50131", code(() -> templates.queryTemplate("Nobody", "Name")));
        assertEquals("SIP-16120", code(() -> templates.queryTemplate("Person", "Gone")));
        assertEquals("SIP-50271", code(() -> templates.queryTemplate("Person", "Batch")));
    }

    @Test
    void filtersMatchEverySetParameter() {
        SearchQuery query = new SearchQuery();
        query.setName("Q1");
        query.setBusinessEntity("Person");
        query.setPublicQuery(true);
        QueriesFilterParams params = new QueriesFilterParams();
        // Empty parameters match any query. Once set, business entity and public flag must both
        // match, and the public FALSE here fails.
        assertTrue(QueriesFilter.create(params).matches(query));
        params.setBusinessEntity("Person");
        params.setPublicQuery(Boolean.FALSE);
        assertFalse(QueriesFilter.create(params).matches(query));

        // A public query's MET name is PUBLIC followed by its name; a private one starts with the
        // user, as u1 Q1.
        assertEquals("PUBLIC Q1", SearchQueryMetName.getMetName(query, "u1"));
        assertTrue(QueriesFilter.createMetNameFilter("PUBLIC Q1", "u1").matches(query));
        query.setPublicQuery(false);
        assertTrue(QueriesFilter.createMetNameFilter("u1 Q1", "u1").matches(query));
        assertTrue(SearchQueryMetName.isUserPrivate("u1 Q1", "u1"));
        assertFalse(SearchQueryMetName.isPublic("u1 Q1"));
    }

    private static String code(Runnable call) {
        // Returns the error code of the SipRuntimeException the call throws, and fails the test if
        // none is thrown.
        return assertThrows(SipRuntimeException.class, call::run).getErrorCode();
    }
}
