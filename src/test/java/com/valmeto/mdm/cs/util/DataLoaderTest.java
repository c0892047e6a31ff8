/*
 * Reads child rows with DataLoader and checks which tables DataLoadAndShowDecision lets it read,
 * on sample ORS databases built for each test. The helper's step context carries both the
 * repository and the connection. The loader is given the Person.Address child and a decision for
 * C_ADDRESS, loads the base object's rows for a set of parent ids and returns them by table type
 * and parent id. Options widen the tables a decision reads, and a context with overridden
 * authorization decisions shows the grants narrowing them.
 */
package com.valmeto.mdm.cs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Sets;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.cs.server.invoker.Child;
import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.dba.deala.Row;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.AuthorizationDecision;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DataLoaderTest {

    /**
     * Person 1 has two addresses, Oslo then Bergen, person 2 one in Turku and person 3 one in
     * Lund. Loading parents 1 and 2 must therefore leave Lund out.
     */
    private static final String ADDRESSES = "CREATE TABLE C_ADDRESS (ROWID_OBJECT CHAR(14), CITY VARCHAR2(50), PARTY_ID CHAR(14));"
            + "INSERT INTO C_ADDRESS VALUES ('A1', 'Oslo', '1'), ('A2', 'Bergen', '1'), ('A3', 'Turku', '2'),"
            + " ('A4', 'Lund', '3')";

    /**
     * Each call reads the repository from the given URL and builds a context with no helper
     * context, invoker or user profile. The same connection data serves both the repository and
     * the loads.
     */
    private static StepContextImpl context(String url) throws Exception {
        JdbcConnectionData connectionData = new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS");
        MrmRepository repository = MetaDataUtils.getMrmRepository(connectionData);
        StepContextImpl context = new StepContextImpl(null, null, "ors1", repository, null, true);
        context.setConnectionData(connectionData);
        return context;
    }

    @Test
    void loadsTheAddressRowsOfTwoPersons() throws Exception {
        StepContextImpl context = context(ClientTest.sampleOrs(ADDRESSES));
        Child address = context.getRepository().getCoElement("Person.Address");
        // Before loading, the test pins the metadata the loader works from: the child column
        // PARTY_ID, the parent table C_PARTY, and Person's first child as a many-valued Child.
        assertEquals("PARTY_ID", address.getChildColumn().getNameSegment(1));
        assertEquals("C_PARTY", address.getParentTable().getName());
        Constrained child = ((CoRoot) context.getRepository().getCoElement("Person")).getChildren().iterator().next();
        assertEquals("Person", child.getParent().getName());
        assertTrue(child.isMany() && child instanceof Child);

        Map<String, List<? extends Row>> rows = new DataLoader(context).setSimple(address)
                .setDataDecision(new DataLoadAndShowDecision(context, "C_ADDRESS"))
                .loadData(context.getMrmRepository().findBaseObjectByName("C_ADDRESS"), Sets.newHashSet("1", "2"))
                .row(TableType.BASE_OBJECT);

        // There is one key for each parent asked for, with person 1's rows Oslo then Bergen and
        // person 2's Turku.
        assertEquals(2, rows.size());
        assertEquals("Oslo", rows.get("1").get(0).getString("CITY").trim());
        assertEquals("Bergen", rows.get("1").get(1).getString("CITY").trim());
        assertEquals("Turku", rows.get("2").get(0).getString("CITY").trim());
    }

    @Test
    void systemTablesAreReadOnlyWhenAnOptionAsksForThem() throws Exception {
        StepContextImpl context = context(ClientTest.sampleOrs(ADDRESSES));
        DataDecision decision = new DataLoadAndShowDecision(context, "C_ADDRESS");
        // By default only the base object is read; the BVT option adds the cross reference table
        // but not its history.
        assertTrue(decision.isLoad(TableType.BASE_OBJECT));
        assertEquals(false, decision.isLoad(TableType.XREF));
        assertTrue(decision.setOptions(java.util.Arrays.asList("BVT")).isLoad(TableType.XREF));
        assertEquals(false, decision.isLoad(TableType.XREF_HISTORY));
    }

    @Test
    void aUserReadsOnlyTheTablesHeMayRead() throws Exception {
        MrmRepository repository = MetaDataUtils.getMrmRepository(
                new JdbcConnectionData("CMX_ORS", ClientTest.sampleOrs(), "sa", "", "CMX_ORS"));
        // The anonymous context grants the base object of any bo and refuses its cross reference,
        // under uids built from ors1 and the resource. It gives no decision for history.
        StepContextImpl user = new StepContextImpl(null, null, "ors1", repository, null, false) {
            @Override
            public Map<String, AuthorizationDecision> getAuthorizationDecisionsForBO(String bo, PrivilegeType type) {
                Map<String, AuthorizationDecision> decisions = new HashMap<>();
                for (QuanotroObjectType resource : new QuanotroObjectType[] {QuanotroObjectType.BASE_OBJECT, QuanotroObjectType.XREF}) {
                    String uid = SAManager.SamUtilities.makeResourceUid("ors1", resource.makeUid(bo));
                    decisions.put(uid, new AuthorizationDecision(uid, resource == QuanotroObjectType.BASE_OBJECT));
                }
                return decisions;
            }
        };
        DataDecision decision = new DataLoadAndShowDecision(user, "C_ADDRESS")
                .setOptions(java.util.Arrays.asList("XREF", "HISTORY"));
        assertTrue(decision.isLoad(TableType.BASE_OBJECT));
        // The options ask for XREF, yet the refused grant keeps it out.
        assertEquals(false, decision.isLoad(TableType.XREF));
        // no decision at all for the history: not read
        assertEquals(false, decision.isLoad(TableType.XREF_HISTORY));
    }

    @Test
    void aMissingTableFailsAsDataAccess() throws Exception {
        // the repository knows C_PARTY, the database has no such table
        StepContextImpl context = context(ClientTest.sampleOrs());
        // Loading person 1 reaches the table the database lacks, and the failure comes to the
        // caller as DataAccessException.
        DataLoader loader = new DataLoader(context).setDataDecision(new DataLoadAndShowDecision(context, "C_PARTY"));
        assertThrows(DataAccessException.class, () -> loader.loadData(
                context.getMrmRepository().findBaseObjectByName("C_PARTY"), Sets.newHashSet("1")));
    }
}
