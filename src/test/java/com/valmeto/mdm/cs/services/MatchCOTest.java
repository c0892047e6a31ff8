/*
 * Tests the MatchCO composite service, and the SIF SearchMatch underneath it, on an ORS loaded
 * with the sample match script. Each test builds a fresh ORS through matchOrs, which runs the
 * script, tokenizes C_PARTY with the batch job, and readies the server cache that holds search
 * tokens. steward then builds a step context for that ORS. matchPage sends a fuzzy
 * first-name/last-name match under the PersonName rule set, with an optional pager. matches
 * reduces each matched entity to "rowid:rule:score", so ranking, rule and score are checked in one
 * list.
 */
package com.valmeto.mdm.cs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.MatchType;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.mrm.SearchMatchRequest;
import com.quanotro.sif.message.mrm.SearchMatchResponse;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.batch.BatchJob;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.FuzzyFilter;
import com.valmeto.mdm.sdo.cs.base.FuzzyFilterList;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.MatchCO;
import mdm.informatica.cs_ors.WriteEntity;
import mdm.informatica.cs_ors.WriteEntityParameters;

/**
 * MatchCO of the Person CO of the sample ORS with the match setup of examples/sample-match.sql,
 * tokenized by the batch command, through the composite-service invoker; a person written there is
 * tokenized and matched by the batch command.
 */
class MatchCOTest {

    /**
     * Builds a new repository and helper context on every call, so each context is tied to the ORS
     * its test just created.
     */
    private static StepContextImpl steward(String ors) throws Exception {
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        return new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, profile, false);
    }

    private static String matchOrs() throws Exception {
        // The script path uses the basedir property if it is set, else the working directory, and
        // is made absolute for the RUNSCRIPT statement.
        String ors = SifOrs.create("RUNSCRIPT FROM '"
                + Paths.get(System.getProperty("basedir", "."), "examples", "sample-match.sql").toAbsolutePath() + "'");
        // Batch job "N" must exit with 0; it tokenizes the script's records so that the matches
        // below can find them.
        assertEquals(0, BatchJob.run("N", "C_PARTY", ors));
        // the server cache, where search tokens live, as the start sets it up
        try (Connection c = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            // MERGE keyed on ROWID_DATABASE leaves a single row even though every test calls
            // matchOrs again.
            s.execute("MERGE INTO C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID) KEY (ROWID_DATABASE)"
                    + " VALUES ('CMX.MASTER    ', 'CMX_SYSTEM')");
        }
        // Called only after the master database row exists, and again on every matchOrs call,
        // under the same name.
        ServerCache.initialize("match-co-test");
        return ors;
    }

    @Test
    void theRecordsWhoseKeysAndRuleMatchComeBackBestScoreFirst() throws Exception {
        String ors = matchOrs();
        StepContextImpl stepContext = steward(ors);
        SDOFactory factory = new SDOFactory(stepContext.getHelperContext());

        // Records 6 and 5 match "Jhon Smith" under rule 1 of PersonName with scores 88 and 75,
        // highest first.
        assertEquals(List.of("6:PersonName|1:88", "5:PersonName|1:75"), match(stepContext, factory, "Jhon", "Smith"));
        // A name with no matching keys yields an empty list rather than an error.
        assertEquals(List.of(), match(stepContext, factory, "Peter", "Pan"));

        // a SIF SearchMatch that names no rule set is scored by the default one, which it names
        Record values = new Record();
        // The SIF record names the C_PARTY base object and carries the raw column names, not the
        // CO field names.
        values.setQuanotroObjectUid("BASE_OBJECT.C_PARTY");
        values.setField(new Field("FIRST_NAME", "Jon"));
        values.setField(new Field("LAST_NAME", "Smith"));
        SearchMatchRequest search = new SearchMatchRequest();
        search.setQuanotroObjectUid("BASE_OBJECT.C_PARTY");
        search.setRecordsToMatch(List.of(values));
        search.setMatchType(MatchType.BOTH);
        // The request sets no rule set, so the response's RULESET_NAME shows which one was used by
        // default.
        SearchMatchResponse found = SifOrs.process(ors, search);
        assertEquals("PersonName", found.getRecords().get(0).getField("RULESET_NAME").getStringValue());
    }

    @Test
    void aPersonWrittenThroughTheServerIsTokenizedMatchedAndFoundOnTheNextPage() throws Exception {
        String ors = matchOrs();
        StepContextImpl stepContext = steward(ors);
        SDOFactory factory = new SDOFactory(stepContext.getHelperContext());
        DataObject person = stepContext.getRepository().getCoOrsTypes().createObject("Person");
        DataObject root = person.createDataObject("Person");
        // Logging starts before the fields are set, so the change summary records them for
        // WriteEntity to write.
        person.getChangeSummary().beginLogging();
        root.setString("firstName", "Jhon");
        root.setString("lastName", "Smith");
        WriteEntity write = factory.create(WriteEntity.class);
        write.setParameters(factory.create(WriteEntityParameters.class));
        // The system name CRM marks the source that the new record's cross reference is written
        // under.
        write.getParameters().setSystemName("CRM");
        write.setObject((CompositeObjectBase) person);
        // The written record's rowid comes back in the response object under Person/rowidObject
        // and is trimmed for later string building.
        String written = new CompositeServiceInvoker().invoke(stepContext, (DataObject) write).getDataObject("object")
                .getString("Person/rowidObject").trim();

        // The new record must be tokenized ("N") before the match job ("M") can pair it with
        // others.
        assertEquals(0, BatchJob.run("N", "C_PARTY", ors));
        assertEquals(0, BatchJob.run("M", "C_PARTY", ors));
        // The WHERE clause accepts the new record in either column, but the expected string fixes
        // 5 as ROWID_OBJECT and the new record as the matched one.
        assertEquals("5-" + written, SifOrs.query(ors, "SELECT TRIM(ROWID_OBJECT) || '-' || TRIM(ROWID_OBJECT_MATCHED)"
                + " FROM C_PARTY_MTCH WHERE '" + written + "' IN (ROWID_OBJECT, ROWID_OBJECT_MATCHED)"));

        // the three matches of two pages: the second is read through the first one's search token
        Pager pager = factory.create(Pager.class);
        // Two per page, so the three expected matches need two pages.
        pager.setRecordsToReturn(2);
        DataObject first = matchPage(stepContext, factory, "Jhon", "Smith", pager);
        // The new record is an exact copy of the search values, scores 100 and leads the list.
        assertEquals(List.of(written + ":PersonName|1:100", "6:PersonName|1:88"), matches(first));
        pager.setSearchToken(first.getString("searchToken"));
        // firstRecord is 1-based here: 3 is the record after the two already returned.
        pager.setFirstRecord(3);
        assertEquals(List.of("5:PersonName|1:75"), matches(matchPage(stepContext, factory, "Jhon", "Smith", pager)));
    }

    private static List<String> match(StepContextImpl stepContext, SDOFactory factory, String firstName,
            String lastName) throws Exception {
        return matches(matchPage(stepContext, factory, firstName, lastName, null));
    }

    private static DataObject matchPage(StepContextImpl stepContext, SDOFactory factory, String firstName,
            String lastName, Pager pager) throws Exception {
        MatchCO request = factory.create(MatchCO.class);
        // The parameters are created generically on the request, so coFilter, fuzzyFilter and
        // matchRuleSet are set by property name.
        DataObject parameters = ((DataObject) request).createDataObject("parameters");
        CoFilterNode node = factory.create(CoFilterNode.class);
        node.setName("Person");
        ((DataObject) node).set("pager", pager);
        CoFilter filter = factory.create(CoFilter.class);
        filter.setObject(node);
        parameters.set("coFilter", filter);
        FuzzyFilterList values = factory.create(FuzzyFilterList.class);
        values.getFilterItem().add(value(factory, "firstName", firstName));
        values.getFilterItem().add(value(factory, "lastName", lastName));
        parameters.set("fuzzyFilter", values);
        parameters.setString("matchRuleSet", "PersonName");
        return new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object");
    }

    private static List<String> matches(DataObject pager) {
        List<String> matches = new ArrayList<>();
        for (Object item : pager.getList("matchedEntity")) {
            DataObject matched = (DataObject) item;
            // The matched person sits under businessEntity/Person; its rowid is trimmed so that
            // padding does not enter the compared string.
            matches.add(matched.getDataObject("businessEntity/Person").getString("rowidObject").trim() + ":"
                    + matched.getString("matchRule") + ":" + matched.getString("matchScore"));
        }
        return matches;
    }

    private static FuzzyFilter value(SDOFactory factory, String field, String value) {
        FuzzyFilter filter = factory.create(FuzzyFilter.class);
        filter.setField(field);
        filter.setValue(value);
        return filter;
    }
}
