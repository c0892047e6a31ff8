/*
 * Drives UnMerge of Person records through the composite-service invoker, and match delete through
 * its core step and through a SIF request, then checks the cross-reference, history and match
 * rows. The setup creates the sample ORS with a Party match table holding three pairs, builds one
 * helper context and repository, and makes a steward context. context(user) builds further
 * contexts whose profiles the security manager reads from the ORS. Assertions read the ORS back
 * with value, and all tests share the same ORS and its changes.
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
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.mrm.RemoveMatchedRecordsRequest;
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
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import com.valmeto.mdm.cs.steps.delete.MatchDeleteCoreBase;
import com.valmeto.mdm.cs.steps.delete.MatchDeleteParams;
import com.valmeto.mdm.sdo.cs.base.Keys;
import mdm.informatica.cs_ors.UnMerge;
import mdm.informatica.cs_ors.UnMergeParameters;

/**
 * UnMerge of the Person CO of the sample ORS, through the composite-service invoker: 4 (Di Fox)
 * holds the CRM record C4 and the ERP record E4; and match delete, with 1 matched to 2 and 3 for a
 * manual merge and 2 to 3 for an automatic one.
 */
class UnMergeAndMatchDeleteTest {

    private static StepContextImpl stepContext;

    private static SDOFactory factory;

    /**
     * Connection data of the ORS; it is used to read the repository and the security profiles and
     * to open connections for value.
     */
    private static ConnectionData ors;

    private static String orsId;

    private static MrmRepository repository;

    private static HelperContext helperContext;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // Match pairs are (record, matched record, rule, score, automerge flag): 1-2 and 3-1 are
        // manual, and 2-3 is automatic with flag 1. The address match table gets the same columns
        // and no rows, since WHERE 1 = 0 is never true.
        orsId = SifOrs.create(
                "CREATE TABLE C_PARTY_MTCH (ROWID_OBJECT CHAR(14), ROWID_OBJECT_MATCHED CHAR(14),"
                        + " ROWID_MATCH_RULE CHAR(14), MATCH_SCORE INTEGER, AUTOMERGE_IND INTEGER)",
                "CREATE TABLE C_ADDRESS_MTCH AS SELECT * FROM C_PARTY_MTCH WHERE 1 = 0",
                "INSERT INTO C_PARTY_MTCH VALUES ('1', '2', 'R1', 90, 0), ('3', '1', 'R1', 80, 0),"
                        + " ('2', '3', 'R1', 95, 1)");
        try (Connection c = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            // MERGE keyed on ROWID_DATABASE inserts or rewrites the master row, so repeating this
            // setup in another class does not hit a duplicate key.
            s.execute("MERGE INTO C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID) KEY (ROWID_DATABASE)"
                    + " VALUES ('CMX.MASTER    ', 'CMX_SYSTEM')");
        }
        ServerCache.initialize("unmerge-match-delete-test");
        ors = ReposDatabase.getDatabase(orsId).getConnection();
        repository = MetaDataUtils.getMrmRepository(ors);
        helperContext = new HelperContextAware().getSDOHelperContext(orsId, repository);
        stepContext = context("steward");
        factory = new SDOFactory(helperContext);
    }

    /**
     * Builds a context for the user whose profile, and so whose roles, the security manager
     * creates from the ORS; the reader context made here cannot unmerge.
     */
    private static StepContextImpl context(String user) {
        SecurityCredential credential = new SecurityCredential();
        credential.setUsername(user);
        return new StepContextImpl(helperContext, new SifImpl(new CallContext(orsId, user, "secret")), orsId,
                repository, SAManager.getInstance().createUserProfile(credential, ors), false);
    }

    private static DataObject unmerge(String rowid, String system, String sourceKey) throws Exception {
        return unmerge(stepContext, rowid, system, sourceKey);
    }

    /**
     * The root key names the entity by its rowid, and the unmerge key names the cross-reference
     * record by system and source key. Interaction id 77 is echoed in the reply parameters, which
     * the first test checks. The whole reply is returned, not only its object.
     */
    private static DataObject unmerge(StepContextImpl context, String rowid, String system, String sourceKey)
            throws Exception {
        BusinessEntityKey root = factory.create(BusinessEntityKey.class);
        root.setName("Person");
        root.setKey(factory.create(Key.class));
        root.getKey().setRowid(rowid);
        BusinessEntityKey xref = factory.create(BusinessEntityKey.class);
        xref.setName("Person");
        xref.setKey(factory.create(Key.class));
        xref.getKey().setSystemName(system);
        xref.getKey().setSourceKey(sourceKey);
        UnMerge request = factory.create(UnMerge.class);
        request.setParameters(factory.create(UnMergeParameters.class));
        request.getParameters().setBusinessEntityKey(root);
        request.getParameters().setUnmergeKey(xref);
        request.getParameters().setInteractionId("77");
        return new CompositeServiceInvoker().invoke(context, (DataObject) request);
    }

    /**
     * Runs the query with the parameters and returns the first value of the first row; each query
     * here selects one column, and a query with no rows throws from get(0). The connection is
     * closed on return.
     */
    private static Object value(String sql, Object... params) throws Exception {
        try (Connection connection = ors.getDatabaseConnection()) {
            return new Deala(connection).queryRows(sql, params).get(0).values().iterator().next();
        }
    }

    @Test
    void theErpRecordOfDiGetsAnEntityOfItsOwn() throws Exception {
        // Unmerging E4 from 4 gives it a new base object: the reply's key rowid is where E4's
        // cross-reference now points, and that record carries Di as its first name. Rowids are
        // trimmed before comparing, as stored values may carry padding.
        DataObject reply = unmerge("4", "ERP", "E4");
        String rowid = reply.getDataObject("object").getDataObject("key").getString("rowid");
        assertEquals("77", reply.getDataObject("parameters").getString("interactionId"));
        assertEquals(rowid, value("SELECT ROWID_OBJECT FROM C_PARTY_XREF WHERE PKEY_SRC_OBJECT = ?", "E4").toString().trim());
        assertEquals("Di", value("SELECT FIRST_NAME FROM C_PARTY WHERE ROWID_OBJECT = ?", rowid));
        // C4 stays on 4. The history check lists E4's rows by creation time as rowid|original
        // rowid: 4|4, then the new rowid twice.
        assertEquals("4", value("SELECT ROWID_OBJECT FROM C_PARTY_XREF WHERE PKEY_SRC_OBJECT = ?", "C4").toString().trim());
        // the history rows before and after the move back to a record of its own, which the history
        // reads as an unmerge
        assertEquals("4|4," + rowid + "|" + rowid, value("SELECT LISTAGG(TRIM(ROWID_OBJECT) || '|' || TRIM(ORIG_ROWID_OBJECT),"
                + " ',') WITHIN GROUP (ORDER BY HIST_CREATE_DATE) FROM C_PARTY_HXRF WHERE PKEY_SRC_OBJECT = ?", "E4"));
    }

    @Test
    void theLastRecordOfAnEntityOrOneOfAnotherEntityIsNotUnmergedNorOneByAUserWithoutMerge() throws Exception {
        // Snapshot of every cross-reference as ROWID_XREF:ROWID_OBJECT, so any move made by a
        // failed unmerge would change it.
        String xrefs = "SELECT LISTAGG(ROWID_XREF || ':' || TRIM(ROWID_OBJECT), ',') WITHIN GROUP (ORDER BY ROWID_XREF)"
                + " FROM C_PARTY_XREF";
        Object before = value(xrefs);
        // The reader's unmerge of E4 fails with SIP-14111 and leaves the snapshot unchanged.
        assertEquals("SIP-14111", assertThrows(CompositeServiceException.class,
                () -> unmerge(context("reader"), "4", "ERP", "E4")).getErrorCode());
        assertEquals(before, value(xrefs));
        // C1 is the only record of entity 1, so unmerging it fails; naming C1 under entity 2 fails
        // too, and entity 1 still holds exactly one cross-reference afterwards.
        assertThrows(CompositeServiceException.class, () -> unmerge("1", "CRM", "C1"));
        assertThrows(CompositeServiceException.class, () -> unmerge("2", "CRM", "C1"));
        assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM C_PARTY_XREF WHERE ROWID_OBJECT = ?", "1")).longValue());
    }

    private static Key key(String rowid) {
        Key key = factory.create(Key.class);
        key.setRowid(rowid);
        return key;
    }

    @Test
    void matchDeleteRemovesOnlyTheManualMatchesAmongTheNamedRecords() throws Exception {
        // Match delete of entity 2 against records 1 and 3, run through its core step directly
        // rather than through the invoker.
        MatchDeleteParams params = new MatchDeleteParams();
        params.setBusinessEntityKey(factory.create(BusinessEntityKey.class));
        params.getBusinessEntityKey().setName("Person");
        params.getBusinessEntityKey().setKey(key("2"));
        params.setKeys(factory.create(Keys.class));
        params.getKeys().getKeys().add(key("1"));
        params.getKeys().getKeys().add(key("3"));
        new MatchDeleteCoreBase(params, stepContext).execute();
        // 1-2 and 3-1 go; 2-3 is kept, as it is merged automatically
        assertEquals("2|3|1", value("SELECT LISTAGG(TRIM(ROWID_OBJECT) || '|' || TRIM(ROWID_OBJECT_MATCHED) || '|'"
                + " || AUTOMERGE_IND, ',') FROM C_PARTY_MTCH"));

        // the hub's request itself removes no automatic pair
        RemoveMatchedRecordsRequest request = new RemoveMatchedRecordsRequest();
        // Names the Party base object and pairs record 2 with 3, the only pair left, which is
        // automatic.
        request.setQuanotroObjectUid("BASE_OBJECT.C_PARTY");
        RecordKey p2 = new RecordKey();
        p2.setRowid("2");
        RecordKey p3 = new RecordKey();
        p3.setRowid("3");
        request.setRecordKey(p2);
        request.setRecordKeyList(new ArrayList<>(List.of(p3)));
        SifOrs.process(stepContext.getOrsId(), request);
        // The count stays at one: the automatic pair 2-3 also survives the hub's own removal
        // request.
        assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM C_PARTY_MTCH")).longValue());
    }
}
