/*
 * Writes Person composite objects through WriteEntity and related requests, and reads them back
 * through ReadEntity or straight from the ORS tables. Each test builds a Person with person, edits
 * its root, sends it with write and checks the stored rows. The setup makes lastName required in
 * the CO configuration, so the validation tests can fail a write. Further tests cover pending
 * writes and their deletion, the unmodified-since check, promote preview, the entity's own
 * WritePerson request, and DaaS import and update through a provider record type.
 */
package com.valmeto.mdm.cs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.api.CompositeServiceException;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.cs.steps.DeletePendingCO;
import com.valmeto.mdm.cs.steps.PromotePreview;
import com.valmeto.mdm.cs.steps.PromotePreviewParams;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.sdo.cs.base.ValidationErrors;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.ReadEntity;
import mdm.informatica.cs_ors.ReadEntityParameters;
import mdm.informatica.cs_ors.WriteEntity;
import mdm.informatica.cs_ors.WriteEntityParameters;

/**
 * WriteEntity of the Person CO of the sample ORS, through the composite-service invoker with the
 * SIF Put requests of its units of work sent to the hub; lastName is a required field there.
 */
class WriteEntityTest {

    /**
     * Id of the sample ORS; it is used for the step context and for direct SQL through SifOrs.
     */
    private static String ors;

    private static StepContextImpl stepContext;

    private static SDOFactory factory;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // Rewrites the CO configuration, which is stored as UTF-8 bytes. A string replace adds
        // required="true" to the lastName field element, which only works if that element appears
        // exactly as written.
        ors = SifOrs.create(
                "UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8(REPLACE(UTF8TOSTRING(DATA),"
                        + " '<field name=\"lastName\" column=\"LAST_NAME\"/>',"
                        + " '<field name=\"lastName\" column=\"LAST_NAME\" required=\"true\"/>'))"
                        + " WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'");
        try (Connection c = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            s.execute("MERGE INTO C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID) KEY (ROWID_DATABASE)"
                    + " VALUES ('CMX.MASTER    ', 'CMX_SYSTEM')");
        }
        ServerCache.initialize("write-entity-test");
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        // The steward profile carries a username and no role names.
        stepContext = new StepContextImpl(helperContext, new SifImpl(new CallContext(ors, "steward", "secret")), ors,
                repository, profile, false);
        factory = new SDOFactory(helperContext);
    }

    /** A Person object whose change summary logs what the caller does to its root. */
    private static DataObject person(String rowid) {
        DataObject person = stepContext.getRepository().getCoOrsTypes().createObject("Person");
        DataObject root = person.createDataObject("Person");
        if (rowid != null) {
            root.setString("rowidObject", rowid);
        }
        // Logging begins only after the rowid is set, so the rowid identifies the record instead
        // of counting as a change, while every later set on the root is logged.
        person.getChangeSummary().beginLogging();
        return person;
    }

    private static DataObject write(DataObject person, String systemName) throws Exception {
        return write(person, systemName, null);
    }

    /**
     * A null system name leaves the write to the admin system, which the first test finds as
     * ROWID_SYSTEM 'SYS0'. unmodifiedSince is in epoch milliseconds, or null for no check. Returns
     * the reply's object, the written Person CO.
     */
    private static DataObject write(DataObject person, String systemName, Long unmodifiedSince) throws Exception {
        WriteEntity request = factory.create(WriteEntity.class);
        request.setParameters(factory.create(WriteEntityParameters.class));
        request.getParameters().setSystemName(systemName);
        request.getParameters().setUnmodifiedSince(unmodifiedSince);
        request.setObject((CompositeObjectBase) person);
        return new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object");
    }

    /**
     * Filter naming one Person by its rowid key; it is used by read and by promote preview.
     */
    private static CoFilter filter(String rowid) {
        CoFilterNode node = factory.create(CoFilterNode.class);
        node.setName("Person");
        Key key = factory.create(Key.class);
        key.setRowid(rowid);
        node.setKey(key);
        CoFilter filter = factory.create(CoFilter.class);
        filter.setObject(node);
        return filter;
    }

    /**
     * Reads the Person by rowid as the steward and returns the CO's root Person object.
     */
    private static DataObject read(String rowid) throws Exception {
        ReadEntity request = factory.create(ReadEntity.class);
        request.setParameters(factory.create(ReadEntityParameters.class));
        request.getParameters().setCoFilter(filter(rowid));
        return new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object")
                .getDataObject("Person");
    }

    @Test
    void anUpdatedLastNameReadsBackChanged() throws Exception {
        // Only lastName is set after logging starts, so the write changes only that field, and
        // firstName Bob reads back untouched.
        DataObject person = person("2");
        person.getDataObject("Person").setString("lastName", "Lake");
        write(person, null);

        DataObject read = read("2");
        assertEquals("Lake", read.getString("lastName"));
        assertEquals("Bob", read.getString("firstName"));
        // the admin system put the change, by the record's rowid
        assertEquals("Lake", SifOrs.query(ors, "SELECT LAST_NAME FROM C_PARTY_XREF WHERE ROWID_OBJECT = '2'"
                + " AND ROWID_SYSTEM = 'SYS0'"));
    }

    @Test
    void aNewPersonIsCreatedWithItsSourceKey() throws Exception {
        DataObject person = person(null);
        DataObject root = person.getDataObject("Person");
        root.setString("firstName", "Eve");
        root.setString("lastName", "Ng");
        // The source key under the root's key, with system CRM, becomes the new cross-reference's
        // PKEY_SRC_OBJECT; the reply carries the rowid the hub assigned.
        root.createDataObject("key").setString("sourceKey", "N1");

        String rowid = write(person, "CRM").getDataObject("Person").getString("rowidObject");
        assertNotNull(rowid);
        assertEquals("Eve", read(rowid).getString("firstName"));
        assertEquals(rowid, SifOrs.query(ors, "SELECT ROWID_OBJECT FROM C_PARTY_XREF WHERE PKEY_SRC_OBJECT = 'N1'"
                + " AND ROWID_SYSTEM = 'CRM'"));
    }

    @Test
    void aMissingRequiredFieldFailsTheWholeWriteWithItsPath() throws Exception {
        DataObject person = person(null);
        person.getDataObject("Person").setString("firstName", "Zed");
        // Zed has no lastName, so the write fails with SIP-50210. The details convert to
        // ValidationErrors through the helper context, and the first error names the path
        // Person.lastName.
        CompositeServiceException e = assertThrows(CompositeServiceException.class, () -> write(person, "CRM"));
        assertEquals("SIP-50210", e.getErrorCode());
        List<ValidationError> errors = ((ValidationErrors) e.getDetails()
                .getDataObject(stepContext.getHelperContext())).getError();
        assertEquals(List.of("Person.lastName"), errors.get(0).getField());
        // SifOrs.query gives an empty string when no row matches, so this shows no C_PARTY row for
        // Zed was stored.
        assertEquals("", SifOrs.query(ors, "SELECT ROWID_OBJECT FROM C_PARTY WHERE FIRST_NAME = 'Zed'"));

        // emptying a required field of a record fails too
        DataObject emptied = person("3");
        // A single space counts as empty, so clearing the required field of record 3 also fails,
        // and Orr stays.
        emptied.getDataObject("Person").setString("lastName", " ");
        assertEquals("SIP-50210", assertThrows(CompositeServiceException.class, () -> write(emptied, null))
                .getErrorCode());
        assertEquals("Orr", read("3").getString("lastName"));
    }

    @Test
    void aNewChildTakesItsNewParentsRowidAndAFailingRecordUndoesTheWholeWrite() throws Exception {
        DataObject person = person(null);
        DataObject root = person.getDataObject("Person");
        root.setString("firstName", "Ida");
        root.setString("lastName", "Moe");
        root.createDataObject("key").setString("sourceKey", "N2");
        // The Address item is created under the new root with no parent rowid set; after the
        // write, its PARTY_ID equals the root's new rowid.
        root.createDataObject("Address").createDataObject("item").setString("city", "Lima");
        String rowid = write(person, "CRM").getDataObject("Person").getString("rowidObject");
        assertEquals(rowid, SifOrs.query(ors, "SELECT PARTY_ID FROM C_ADDRESS WHERE CITY = 'Lima'"));

        // the root's put is undone when the put of its new address fails
        DataObject failing = person("4");
        failing.getDataObject("Person").setString("lastName", "Doe");
        // The 60-character city fails the address put; the last name Fox afterwards shows that the
        // Doe put of the same write did not stay.
        failing.getDataObject("Person").createDataObject("Address").createDataObject("item")
                .setString("city", "X".repeat(60));
        assertThrows(CompositeServiceException.class, () -> write(failing, null));
        assertEquals("Fox", SifOrs.query(ors, "SELECT LAST_NAME FROM C_PARTY WHERE ROWID_OBJECT = '4'"));
    }

    @Test
    void aPendingWriteStoresPendingRowsThatDeletePendingDeletes() throws Exception {
        DataObject person = person(null);
        person.getDataObject("Person").setString("firstName", "Pat");
        person.getDataObject("Person").setString("lastName", "Poe");
        WriteEntity request = factory.create(WriteEntity.class);
        request.setParameters(factory.create(WriteEntityParameters.class));
        request.getParameters().setSystemName("CRM");
        // A pending write with interaction 77 stores cross-references with HUB_STATE_IND 0 and
        // that interaction id, read back as '0 77'.
        request.getParameters().setRecordState("PENDING");
        request.getParameters().setInteractionId("77");
        request.setObject((CompositeObjectBase) person);
        // The SDO path Person/rowidObject reads the rowid from the reply object in one call; it is
        // trimmed before being put into SQL.
        String rowid = new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object")
                .getString("Person/rowidObject").trim();
        assertEquals("0 77", SifOrs.query(ors, "SELECT HUB_STATE_IND || ' ' || INTERACTION_ID FROM C_PARTY_XREF"
                + " WHERE ROWID_OBJECT = '" + rowid + "'"));
        BusinessEntityKey beKey = factory.create(BusinessEntityKey.class);
        beKey.setName("Person");
        beKey.setKey(factory.create(Key.class));
        beKey.getKey().setRowid(rowid);

        // Deleting the entity's pending rows for interaction 77 returns the Person CO with the
        // same rowid and sets the cross-reference's HUB_STATE_IND to -1.
        DataObject result = (DataObject) new DeletePendingCO(stepContext).delete(beKey, "77", null);
        assertEquals(rowid, StepHelper.getRowidObject(result.getDataObject("Person")).trim());
        assertEquals("-1", SifOrs.query(ors, "SELECT HUB_STATE_IND FROM C_PARTY_XREF WHERE ROWID_OBJECT = '" + rowid + "'"));
    }

    @Test
    void aRecordChangedSinceTheGivenTimeIsNotWritten() throws Exception {
        // Gives record 1 a fixed last update time, so the unmodified-since value below, one day
        // earlier, is older than the row.
        SifOrs.execute(ors, "UPDATE C_PARTY SET LAST_UPDATE_DATE = TIMESTAMP '2026-01-01 00:00:00' WHERE ROWID_OBJECT = '1'");
        DataObject stale = person("1");
        stale.getDataObject("Person").setString("lastName", "Old");
        long before = java.sql.Timestamp.valueOf("2025-12-31 00:00:00").getTime();
        // The row changed after the given time, so the write fails with SIP-55405 and Lee stays;
        // with the current time as the bound, the write of New goes through.
        assertEquals("SIP-55405", assertThrows(CompositeServiceException.class, () -> write(stale, null, before))
                .getErrorCode());
        assertEquals("Lee", read("1").getString("lastName"));

        DataObject fresh = person("1");
        fresh.getDataObject("Person").setString("lastName", "New");
        write(fresh, null, System.currentTimeMillis());
        assertEquals("New", read("1").getString("lastName"));
    }

    @Test
    void promotePreviewReadsTheEntityWithThePendingChangesOfTheInteraction() throws Exception {
        // Builds P6 by hand: the base object and the active cross-reference 60 hold Hill, while
        // the pending cross-reference 61 (state 0, interaction 88, later update) holds Hall.
        SifOrs.execute(ors, "INSERT INTO C_PARTY (ROWID_OBJECT, HUB_STATE_IND, FIRST_NAME, LAST_NAME) VALUES ('P6', 1, 'Gus', 'Hill')");
        SifOrs.execute(ors, "INSERT INTO C_PARTY_XREF (ROWID_XREF, ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT, HUB_STATE_IND,"
                + " INTERACTION_ID, LAST_UPDATE_DATE, SRC_LUD, FIRST_NAME, LAST_NAME) VALUES"
                + " (60, 'P6', 'CRM', 'C6', 1, NULL, TIMESTAMP '2026-01-01 00:00:00', TIMESTAMP '2026-01-01 00:00:00', 'Gus', 'Hill'),"
                + " (61, 'P6', 'CRM', 'C6P', 0, 88, TIMESTAMP '2026-02-01 00:00:00', TIMESTAMP '2026-02-01 00:00:00', 'Gus', 'Hall')");
        PromotePreviewParams params = new PromotePreviewParams();
        BusinessEntityKey beKey = factory.create(BusinessEntityKey.class);
        beKey.setName("Person");
        beKey.setKey(factory.create(Key.class));
        beKey.getKey().setRowid("P6");
        params.setBusinessEntityKey(beKey);
        params.setCoFilter(filter("P6"));
        params.setInteractionId("88");

        // The preview for interaction 88 applies the pending Hall over the entity without storing
        // it, since the plain read still gives Hill.
        DataObject preview = ((DataObject) new PromotePreview(stepContext).invoke(params)).getDataObject("Person");
        assertEquals("Hall", preview.getString("lastName"));
        assertEquals("Hill", read("P6").getString("lastName"));
    }

    @Test
    void theEntitysOwnWriteRequestWritesThroughWriteEntity() throws Exception {
        DataObject person = person("3");
        person.getDataObject("Person").setString("firstName", "Cyd");
        // WritePerson is the Person entity's own request type among the CS ORS types; it carries
        // the CO in object and gets an empty parameters object.
        DataObject request = stepContext.getRepository().getCsOrsTypes().createObject("WritePerson");
        request.setDataObject("object", person);
        request.createDataObject("parameters");
        DataObject reply = new CompositeServiceInvoker().invoke(stepContext, request);
        // The reply type is WritePersonReturn, and the changed first name reaches the stored
        // record.
        assertEquals("WritePersonReturn", reply.getType().getName());
        assertEquals("Cyd", read("3").getString("firstName"));
    }

    /** A record of the sample's custom provider type, found among the step context's custom types. */
    private static DataObject provider(String rowid, String lastName) {
        // Without a rowid, hubRowid is left unset, which makes a DaaS import create a new entity;
        // givenName is always Lia and familyName is the given last name.
        DataObject record = stepContext.getRepository().getCustomTypes().createObject("ProviderPerson");
        if (rowid != null) {
            record.setString("hubRowid", rowid);
        }
        record.setString("givenName", "Lia");
        record.setString("familyName", lastName);
        return record;
    }

    private static DataObject daas(String request, DataObject object) throws Exception {
        // The request type name is the request name plus ProviderPerson, so DaaSImport gives
        // DaaSImportProviderPerson with the reply DaaSImportProviderPersonReturn; returns the
        // Person root of the reply's object.
        DataObject daas = stepContext.getRepository().getCsOrsTypes().createObject(request + "ProviderPerson");
        daas.setDataObject("object", object);
        DataObject reply = new CompositeServiceInvoker().invoke(stepContext, daas);
        assertEquals(request + "ProviderPersonReturn", reply.getType().getName());
        return reply.getDataObject("object").getDataObject("Person");
    }

    @Test
    void daaSImportCreatesTheEntityTheMappingMakesOfTheProvidersRecord() throws Exception {
        // The mapping turns givenName into firstName and familyName into lastName, so the new
        // entity reads Lia Moe and its cross-reference holds Moe.
        String rowid = daas("DaaSImport", provider(null, "Moe")).getString("rowidObject").trim();
        assertEquals("Lia Moe", read(rowid).getString("firstName") + " " + read(rowid).getString("lastName"));
        assertEquals("Moe", SifOrs.query(ors, "SELECT LAST_NAME FROM C_PARTY_XREF WHERE ROWID_OBJECT = '" + rowid + "'"));
    }

    @Test
    void daaSUpdateWritesTheAfterRecordOverTheBefore() throws Exception {
        DataObject person = person(null);
        person.getDataObject("Person").setString("firstName", "Lia");
        person.getDataObject("Person").setString("lastName", "Moe");
        String rowid = write(person, null).getDataObject("Person").getString("rowidObject").trim();
        // DaaSChange comes from the CO base types and pairs before and after provider records with
        // the same hubRowid; only familyName differs, from Moe to Moe-Berg.
        DataObject change = stepContext.getRepository().getCoBaseTypes().createObject("DaaSChange");
        change.setDataObject("before", provider(rowid, "Moe"));
        change.setDataObject("after", provider(rowid, "Moe-Berg"));
        daas("DaaSUpdate", change);
        assertEquals("Moe-Berg", read(rowid).getString("lastName"));
    }
}
