/*
 * Checks SearchQueryValidator for user guest on a sample ORS built from the match rules, the
 * sample party script and a secured Address city column. Reads drop the fields the user may not
 * read and fail only when none remain. Writes fail on any unreadable field, on a blank entity, and
 * on an extended query field outside its rule set template. One validator over the guest context
 * serves every check.
 */
package com.valmeto.mdm.searchquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.common.SAManager;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;

/**
 * Saved search queries checked for a user through the step context: the readable fields come from
 * the GetMetadata request that LocalSearchQuerySAMHelper sends through the context's invoker. The
 * Address city column is a secure resource that only the sample's roles hold, so user guest, who
 * holds no role, may not read it.
 */
class SearchQueryValidatorTest {

    @Test
    void queriesKeepOnlyTheFieldsTheUserMayRead() throws Exception {
        // The script path resolves under the basedir system property, or the working directory,
        // and RUNSCRIPT runs it in the same database. The added resource row makes the city column
        // a secure resource.
        String url = ClientTest.sampleOrs(Stream.concat(Arrays.stream(SearchQueryMetaRepositoryImplTest.MATCH_RULES),
                Stream.of("RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", "sample-party.sql")
                        .toAbsolutePath() + "'",
                        "INSERT INTO C_REPOS_SAM_RESOURCE (ROWID_SAM_RESOURCE, RESOURCE_UID, RESOURCE_TYPE, GROUP_IND)"
                                + " VALUES ('SVR1.5       3', 'COLUMN.C_ADDRESS|CITY', 'COLUMN', 0)"))
                .toArray(String[]::new));
        ConnectionData ors = new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS");
        MrmRepository repository = MetaDataUtils.getMrmRepository(ors);
        SecurityCredential credential = new SecurityCredential();
        credential.setUsername("guest");
        StepContextImpl guest = new StepContextImpl(new HelperContextAware().getSDOHelperContext("CMX_ORS", repository),
                null, "CMX_ORS", repository, SAManager.getInstance().createUserProfile(credential, ors), false);
        SearchQueryValidator validator = new SearchQueryValidator(guest);

        SearchQuery read = query("Person", null, "firstName", "Address.city");
        // processForRead changes the query in place, leaving only firstName.
        validator.processForRead(read);
        assertEquals(Arrays.asList("firstName"), read.getSearchFields().stream().map(QueryField::getName)
                .collect(Collectors.toList()));
        // With Address.city alone nothing readable remains, giving SIP-50252. A write that holds
        // it fails with SIP-50250 instead of dropping it, and a blank entity fails with SIP-50255.
        assertEquals("SIP-50252", code(() -> validator.processForRead(query("Person", null, "Address.city"))));
        assertEquals("SIP-50250", code(() -> validator.processForWrite(query("Person", null, "firstName", "Address.city"))));
        assertEquals("SIP-50255", code(() -> validator.processForWrite(query(" ", null, "firstName"))));
        // a view's fields are read through its GetMetadata too
        SearchQuery view = query("PersonView", null, "firstName", "Address.city");
        validator.processForRead(view);
        assertEquals(Arrays.asList("firstName"), view.getSearchFields().stream().map(QueryField::getName)
                .collect(Collectors.toList()));

        // an extended query may search only the fields of its rule set's template
        SearchQuery extended = query("Person", "Name", "firstName", "lastName");
        extended.setType("extended");
        // lastName lies outside the Name template, whose fields are firstName and Address.city, so
        // the write fails with SIP-50253. Removing it at index 1 lets the write pass.
        assertEquals("SIP-50253", code(() -> validator.processForWrite(extended)));
        extended.getSearchFields().remove(1);
        validator.processForWrite(extended);

        // an unknown business entity fails in the GetMetadata request
        SipRuntimeException unknown = assertThrows(SipRuntimeException.class,
                () -> validator.processForRead(query("Nobody", null, "firstName")));
        // The GetMetadata failure SIP-50131 is kept as the StepException cause under SIP-50237.
        assertEquals("SIP-50237", unknown.getErrorCode());
        assertEquals("SIP-50131", ((StepException) unknown.getCause()).getErrorCode());
    }

    /**
     * Builds a query whose search fields take the given names in order, each with the value x.
     */
    private static SearchQuery query(String businessEntity, String matchRuleSet, String... fields) {
        SearchQuery query = new SearchQuery();
        query.setBusinessEntity(businessEntity);
        query.setMatchRuleSet(matchRuleSet);
        List<SearchField> searchFields = new ArrayList<>();
        for (String field : fields) {
            searchFields.add(new SearchField(field, "x"));
        }
        query.setSearchFields(searchFields);
        return query;
    }

    private static String code(Runnable call) {
        // Returns the error code of the thrown SipRuntimeException; assertThrows fails the test if
        // the call throws none.
        return assertThrows(SipRuntimeException.class, call::run).getErrorCode();
    }
}
