/*
 * Loads the cross references of root 4 of the Person CO through XrefDao against the sample ORS,
 * and checks which rows come back for the hub states asked for and when only contributing rows are
 * wanted. The ORS and the step context are built once and shared by every test. Each test calls
 * the helper, which wires a fresh DAO with fresh parameters to that context and flattens the
 * loaded cell for root 4 into a map from ROWID_XREF to system name.
 */
package com.valmeto.mdm.cs.steps.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Table;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.cs.steps.CoFilterHelper;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.util.MetaDataUtils;

/**
 * The cross references of the sample's Person 4 (Di Fox): C4 from CRM and E4 from ERP, ERP being
 * the more trusted for the first name and E4 the newer row; E6, deleted, and E7, pending, from ERP
 * are newer still, E6 with a first name only and E7 with a last name only.
 */
class XrefDaoTest {

    private static StepContextImpl stepContext;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // Adds rows 6 and 7 beside the sample's rows 4 and 5 of root 4. E6 is the deleted row and
        // E7 the pending one, which is what the DELETED and PENDING cases below pick out.
        String ors = SifOrs.create("INSERT INTO C_PARTY_XREF (ROWID_XREF, ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT, HUB_STATE_IND,"
                + " FIRST_NAME, LAST_NAME) VALUES (6, '4', 'ERP', 'E6', -1, 'Dee', NULL), (7, '4', 'ERP', 'E7', 0, NULL, 'Fax')");
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        stepContext = new StepContextImpl(new HelperContextAware().getSDOHelperContext(ors, repository),
                new SifImpl(new CallContext(ors, "steward", "secret")), ors, repository, profile, true);
        // The context gets its own connection to the same database, which the helper later hands
        // to the DAO.
        stepContext.setConnectionData(ReposDatabase.getDatabase(ors).getConnection());
    }

    /**
     * @return the source system of each cross reference of the root 4, by ROWID_XREF, with whether
     *         it contributes a value
     */
    private static Map<String, String> xrefs(boolean contributorsOnly, HubStateIndicator... states) throws Exception {
        Simple person = StepHelper.getSimple(stepContext.getRepository(), "Person");
        GetSourceSystemProviderParams params = new GetSourceSystemProviderParams();
        params.setRoot(person);
        params.setRootRowId("4");
        params.setContributorsOnly(contributorsOnly);
        // The states start from an empty EnumSet and take exactly those given, so a call with none
        // asks for no state at all.
        params.setRecordStates(EnumSet.noneOf(HubStateIndicator.class));
        params.getRecordStates().addAll(List.of(states));
        XrefDao dao = new XrefDao();
        dao.setConnectionData(stepContext.getConnectionData());
        dao.setMrmRepository(stepContext.getMrmRepository());
        dao.setParams(params);
        dao.setStepContext(stepContext);
        Table<String, String, Set<XrefDao.Xref>> table = dao.load(person,
                CoFilterHelper.createEmptyFilter(stepContext.getRepository(), "Person"));
        Map<String, String> systems = new TreeMap<>();
        for (XrefDao.Xref xref : table.get("ROOT", "4")) {
            // System ids are trimmed so they compare with plain names, and a "+" marks a row that
            // contributes, so row 5 winning a column reads "ERP+". The TreeMap orders the rows by
            // ROWID_XREF.
            systems.put(xref.xrefRowId, xref.systemId.trim() + (xref.contribute ? "+" : ""));
        }
        return systems;
    }

    @Test
    void theActiveCrossReferencesOfARecordWithTheirSystems() throws Exception {
        assertEquals(Map.of("4", "CRM", "5", "ERP"), xrefs(false, HubStateIndicator.ACTIVE));
    }

    @Test
    void onlyTheRowsThatWinAColumnContribute() throws Exception {
        // With contributors only and no state named, row 5 alone comes back, as the row that wins
        // a column; row 4 from CRM wins none.
        assertEquals(Map.of("5", "ERP+"), xrefs(true));
    }

    @Test
    void theRowsOfTheStatesAskedFor() throws Exception {
        assertEquals(Map.of("6", "ERP"), xrefs(false, HubStateIndicator.DELETED));
        assertEquals(Map.of("4", "CRM", "5", "ERP", "7", "ERP"), xrefs(false, HubStateIndicator.PENDING, HubStateIndicator.ACTIVE));
        // Without contributors only, an empty state set returns no rows at all.
        assertEquals(Map.of(), xrefs(false));
    }
}
