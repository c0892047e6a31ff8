package com.valmeto.mdm.cs.steps.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Table;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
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
 * the more trusted for the first name and E4 the newer row.
 */
class XrefDaoTest {

    /** The repository entry of the Party cross-reference table, as the hub registers it. */
    static final String XREF_TABLE = "INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, TYPE_IND, ROWID_TABLE_BASE_OBJECT)"
            + " VALUES ('SVR1.1       9', 'C_PARTY_XREF', 2, 'SVR1.1       1')";

    private static StepContextImpl stepContext;

    @BeforeAll
    static void sampleOrs() throws Exception {
        String ors = SifOrs.create(XREF_TABLE);
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        stepContext = new StepContextImpl(new HelperContextAware().getSDOHelperContext(ors, repository),
                new SifImpl(new CallContext(ors, "steward", "secret")), ors, repository, profile, true);
        stepContext.setConnectionData(ReposDatabase.getDatabase(ors).getConnection());
    }

    /**
     * @return the source system of each cross reference of the root 4, by ROWID_XREF, with whether
     *         it contributes a value
     */
    private static Map<String, String> xrefs(boolean contributorsOnly) throws Exception {
        Simple person = StepHelper.getSimple(stepContext.getRepository(), "Person");
        GetSourceSystemProviderParams params = new GetSourceSystemProviderParams();
        params.setRoot(person);
        params.setRootRowId("4");
        params.setContributorsOnly(contributorsOnly);
        XrefDao dao = new XrefDao();
        dao.setConnectionData(stepContext.getConnectionData());
        dao.setMrmRepository(stepContext.getMrmRepository());
        dao.setParams(params);
        dao.setStepContext(stepContext);
        Table<String, String, Set<XrefDao.Xref>> table = dao.load(person,
                CoFilterHelper.createEmptyFilter(stepContext.getRepository(), "Person"));
        Map<String, String> systems = new TreeMap<>();
        for (XrefDao.Xref xref : table.get("ROOT", "4")) {
            systems.put(xref.xrefRowId, xref.systemId.trim() + (xref.contribute ? "+" : ""));
        }
        return systems;
    }

    @Test
    void theActiveCrossReferencesOfARecordWithTheirSystems() throws Exception {
        assertEquals(Map.of("4", "CRM", "5", "ERP"), xrefs(false));
    }

    @Test
    void onlyTheRowsThatWinAColumnContribute() throws Exception {
        assertEquals(Map.of("5", "ERP+"), xrefs(true));
    }
}
