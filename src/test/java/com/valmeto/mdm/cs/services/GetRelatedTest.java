/*
 * Uses the default sample ORS, which relates record 1 to record 2, and asks for related entities
 * through the composite-service invoker as steward. Setup merges a database row into the master
 * repository and initialises the server cache before the step context is built. related builds a
 * GetRelated request from an entity name, a rowid, and an optional relationship filter and pager,
 * then turns each related entity into "rowid relationshipType" so results compare as plain string
 * lists. filter builds a relationship filter from a direction flag and any number of relationship
 * types. All tests share the step context, the factory and the ORS name.
 */
package com.valmeto.mdm.cs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.sdo.cs.base.Pager;
import com.valmeto.mdm.sdo.cs.base.RelationshipFilter;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.DataObject;
import mdm.informatica.cs_ors.GetRelated;
import mdm.informatica.cs_ors.GetRelatedParameters;

/**
 * GetRelated through the composite-service invoker, as user steward, on the sample's relationship
 * Employs (a directed Person to Person relationship of type Staff): Ann (1) employs Bob (2); Cy
 * (3) is related to no one.
 */
class GetRelatedTest {

    private static StepContextImpl steward;

    private static SDOFactory factory;

    private static String ors;

    @BeforeAll
    static void sampleOrs() throws Exception {
        ors = SifOrs.create();
        // MERGE with KEY updates the row when it already exists and inserts it otherwise, so setup
        // does not fail if the master database already holds it.
        try (Connection c = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            s.execute("MERGE INTO C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID) KEY (ROWID_DATABASE)"
                    + " VALUES ('CMX.MASTER    ', 'CMX_SYSTEM')");
        }
        // The cache is initialised before the user profile is created, which the step context
        // built next needs.
        ServerCache.initialize("get-related-test");
        ConnectionData connection = ReposDatabase.getDatabase(ors).getConnection();
        MrmRepository repository = MetaDataUtils.getMrmRepository(connection);
        SecurityCredential credential = new SecurityCredential();
        credential.setUsername("steward");
        steward = new StepContextImpl(new HelperContextAware().getSDOHelperContext(ors, repository),
                new SifImpl(new CallContext(ors, "steward", "secret")), ors, repository,
                SAManager.getInstance().createUserProfile(credential, connection), false);
        // The connection data is set on the step context, which every related call passes to the
        // invoker.
        steward.setConnectionData(connection);
        factory = new SDOFactory(steward.getHelperContext());
    }

    /**
     * @return the rowid of each related entity, and its relationship type
     */
    private static List<String> related(String entity, String rowid, RelationshipFilter filter) throws Exception {
        // With no pager the request is sent with a null pager.
        return related(entity, rowid, filter, null);
    }

    private static List<String> related(String entity, String rowid, RelationshipFilter filter, Pager page)
            throws Exception {
        Key key = factory.create(Key.class);
        key.setRowid(rowid);
        BusinessEntityKey beKey = factory.create(BusinessEntityKey.class);
        beKey.setName(entity);
        beKey.setKey(key);
        GetRelated request = factory.create(GetRelated.class);
        request.setParameters(factory.create(GetRelatedParameters.class));
        request.getParameters().setBusinessEntityKey(beKey);
        request.getParameters().setRelationshipFilter(filter);
        // A null filter or pager is set as it stands, which the tests use for the unfiltered,
        // unpaged case.
        request.getParameters().setPager(page);
        DataObject pager = new CompositeServiceInvoker().invoke(steward, (DataObject) request).getDataObject("object");
        List<String> related = new ArrayList<>();
        for (Object entry : pager.getList("relatedEntity")) {
            DataObject relatedEntity = (DataObject) entry;
            // The rowid is read at businessEntity/Person, even when the request names the view,
            // and trimmed before it is compared.
            related.add(relatedEntity.getString("businessEntity/Person/rowidObject").trim() + " "
                    + relatedEntity.getString("relationshipType"));
        }
        return related;
    }

    /**
     * With no types given the filter limits nothing by type and sets only the direction flag.
     */
    private static RelationshipFilter filter(boolean honorDirection, String... relationshipTypes) {
        RelationshipFilter filter = factory.create(RelationshipFilter.class);
        filter.setHonorDirection(honorDirection);
        for (String relationshipType : relationshipTypes) {
            filter.getRelationshipType().add(relationshipType);
        }
        return filter;
    }

    @Test
    void givesTheEntitiesRelatedThroughTheRelationships() throws Exception {
        assertEquals(List.of("2 Employs.Staff"), related("Person", "1", null));
        // Without a filter the relationship is found from either end, so record 2 also reaches
        // record 1.
        assertEquals(List.of("1 Employs.Staff"), related("Person", "2", null));
        assertEquals(List.of(), related("Person", "3", null));
        // a view is read through its CO
        assertEquals(List.of("2 Employs.Staff"), related("PersonView", "1", null));
        CompositeServiceException unknown = assertThrows(CompositeServiceException.class, () -> related("Nobody", "1", null));
        assertEquals("SIP-50131", unknown.getErrorCode());
    }

    @Test
    void aLaterPageHoldsTheNextRelatedEntitiesWhereTheyFitInOnePage() throws Exception {
        SifOrs.execute(ors, "INSERT INTO C_PARTY_REL (ROWID_OBJECT, PARTY_ID1, PARTY_ID2, REL_TYPE)"
                + " VALUES ('R2', '1', '3', 'Staff'), ('R3', '1', '4', 'Staff')");
        try {
            Pager page = factory.create(Pager.class);
            page.setFirstRecord(2);
            page.setRecordsToReturn(5);
            // firstRecord counts from 1: starting at 2 skips the relationship to record 2, and the
            // remaining two fit within the five asked for.
            assertEquals(List.of("3 Employs.Staff", "4 Employs.Staff"), related("Person", "1", null, page));
        } finally {
            // Deleting every row but R1 restores the sample's single relationship even when the
            // assertion fails, so other tests see the data they expect whatever the test order.
            SifOrs.execute(ors, "DELETE FROM C_PARTY_REL WHERE ROWID_OBJECT <> 'R1'");
        }
    }

    @Test
    void theFiltersKeepOnlyTheRelationshipsOfTheirTypesAndDirection() throws Exception {
        assertEquals(List.of("2 Employs.Staff"), related("Person", "1", filter(false, "Employs.Staff")));
        // A relationship name without a type matches all of its types.
        assertEquals(List.of("2 Employs.Staff"), related("Person", "1", filter(false, "Employs")));
        // a type of the relationship that no record has, and a relationship that does not exist
        assertEquals(List.of(), related("Person", "1", filter(false, "Employs.Contractor")));
        assertEquals(List.of(), related("Person", "1", filter(false, "Knows")));
        // honoring its direction, a directed relationship is followed from its from end only
        assertEquals(List.of("2 Employs.Staff"), related("Person", "1", filter(true)));
        // Honoring direction, record 2 sits at the to end of the only relationship, so nothing is
        // returned.
        assertEquals(List.of(), related("Person", "2", filter(true)));
        RelationshipFilter company = filter(false);
        // The entity-type filter names Company, while the related entity is a Person, so nothing
        // matches.
        company.getEntityType().add("Company");
        assertEquals(List.of(), related("Person", "1", company));
    }
}
