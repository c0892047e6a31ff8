/*
 * Builds one sample ORS for the whole class, adds a row filter for one role and gives user "both"
 * two roles, then checks how that filter limits reads of the Person CO. Each test makes a
 * StepContextImpl for a user, gets a SqlSecurityFilter for Person from the factory, adds it to SQL
 * and compares the sets of trimmed rowids the SQL returns. The validator and collector checks use
 * the same context to test denial of single records.
 */
package com.valmeto.mdm.cs.securityfilter.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.RecordKey;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.valmeto.mdm.cs.securityfilter.DataAccessDeniedException;
import com.valmeto.mdm.cs.securityfilter.sql.util.SqlSecurityFilterUtil;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterDataCollector;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterSqlValidator;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;

/**
 * Data security filters on the sample ORS with its Party data: role Reader may read only the
 * parties named Lee or Kim (1, 2), role DataSteward has no filter. The sample's addresses, 11 and 12
 * of 1 and 13 of 3, are read through the Person CO's Address child.
 */
class SqlSecurityFilterTest {

    /**
     * Set once in sampleOrs and shared by every test, so a test that changes data has to restore
     * it.
     */
    private static ConnectionData ors;

    /**
     * Loaded from the shared ORS once; every context built by context() uses it.
     */
    private static MrmRepository repository;

    @BeforeAll
    static void sampleOrs() throws Exception {
        // The doubled quotes put the single quotes into the SQL literal, so the stored filter
        // reads LAST_NAME IN ('Lee', 'Kim').
        String url = ClientTest.sampleOrs("RUNSCRIPT FROM '"
                + Paths.get(System.getProperty("basedir", "."), "examples", "sample-party.sql").toAbsolutePath() + "'",
                "INSERT INTO C_REPOS_SAM_ROLE_FILTER VALUES ('SVR1.8       1', 'SVR1.6       2', 'SVR1.1       1',"
                        + " 'LAST_NAME IN (''Lee'', ''Kim'')')",
                "INSERT INTO C_REPOS_SAM_USER_ROLE VALUES ('both', 'SVR1.6       1'), ('both', 'SVR1.6       2')");
        ors = new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS");
        repository = MetaDataUtils.getMrmRepository(ors);
    }

    @Test
    void aRolesFilterLimitsTheSelectAndAnAdministratorSeesAll() throws Exception {
        assertEquals(rowids("1", "2"), readParties(context("reader", false)));
        // The same user as administrator gets no filter and reads all four parties.
        assertEquals(rowids("1", "2", "3", "4"), readParties(context("reader", true)));
    }

    @Test
    void aRecordOutsideTheFilterIsDenied() throws Exception {
        StepContextImpl reader = context("reader", false);
        Simple person = reader.getRepository().getCoElement("Person");
        SqlSecurityFilter filter = SqlSecurityFilterFactory.sqlSecurityFilter(reader, person,
                SqlSecurityFilterUtil.extractStates(null, false));
        // Record 1 is inside the filter, so getFilter returns a filter instead of throwing.
        assertTrue(filter.getFilter(person, key("1")).isPresent());
        DataAccessDeniedException denied = assertThrows(DataAccessDeniedException.class,
                () -> filter.getFilter(person, key("3")));
        // A record outside the filter throws instead of returning an empty filter.
        assertEquals("SIP-55101", denied.getErrorCode());

        SecurityFilterSqlValidator validator = new SecurityFilterSqlValidator(reader, person, false);
        assertFalse(validator.accessDenied(person, "2"));
        assertTrue(validator.accessDenied(person, "4"));
        SecurityFilterDataCollector collector = new SecurityFilterDataCollector();
        collector.add(person, Arrays.asList("1", "3"));
        // Validation fails as a whole once any collected rowid is outside the filter, even though
        // 1 is inside.
        assertThrows(DataAccessDeniedException.class, () -> validator.validate(collector));
    }

    @Test
    void aRoleWithoutAFilterReadsEverything() throws Exception {
        assertEquals(rowids("1", "2", "3", "4"), readParties(context("steward", false)));
        // A user with both roles still reads everything; the filtered role does not narrow the
        // unfiltered one.
        assertEquals(rowids("1", "2", "3", "4"), readParties(context("both", false)));
    }

    @Test
    void childrenFollowTheirRootsFilterAndPendingRootsAreLeftOut() throws Exception {
        StepContextImpl reader = context("reader", false);
        Simple person = reader.getRepository().getCoElement("Person");
        Simple address = reader.getRepository().getCoElement("Person.Address");
        // The state list {1} is passed directly instead of coming from extractStates.
        SqlSecurityFilter filter = SqlSecurityFilterFactory.sqlSecurityFilter(reader, person, new int[] {1});
        StringBuilder criteria = new StringBuilder("C_ADDRESS.CITY IS NOT NULL");
        // The filter is added to the existing criteria, which lets the child's rowid column follow
        // its Person root; address 13 drops out because its root is outside the filter.
        SqlSecurityFilterUtil.addDataSecurityFilterToStringBuilderFilterCriteria(filter, address,
                "C_ADDRESS.ROWID_OBJECT", criteria);
        assertEquals(rowids("11", "12"), query("SELECT ROWID_OBJECT FROM C_ADDRESS WHERE " + criteria));

        try (Connection connection = ors.getDatabaseConnection(); Statement statement = connection.createStatement()) {
            // Hub state 0 puts party 2 in a state that extractStates(null, false) leaves out, so
            // the reader then sees only party 1.
            statement.execute("UPDATE C_PARTY SET HUB_STATE_IND = 0 WHERE ROWID_OBJECT = '2'");
            try {
                assertEquals(rowids("1"), readParties(reader));
                SecurityFilterSqlValidator pending = new SecurityFilterSqlValidator(reader, person, true);
                // A validator built with the pending flag on does not deny the pending party.
                assertFalse(pending.accessDenied(person, "2"));
            } finally {
                // Restoring the state in finally keeps the shared ORS as the other tests expect,
                // even if an assertion fails.
                statement.execute("UPDATE C_PARTY SET HUB_STATE_IND = 1 WHERE ROWID_OBJECT = '2'");
            }
        }
    }

    /**
     * Builds SELECT C_PARTY.ROWID_OBJECT FROM C_PARTY and lets the utility add the filter on the
     * qualified rowid column.
     */
    private static Set<String> readParties(StepContextImpl context) throws Exception {
        Simple person = context.getRepository().getCoElement("Person");
        SqlSecurityFilter filter = SqlSecurityFilterFactory.sqlSecurityFilter(context, person,
                SqlSecurityFilterUtil.extractStates(null, false));
        SelectStatementBuilder select = ors.createSelectStatementBuilder();
        select.addToSelectList("C_PARTY.ROWID_OBJECT");
        select.addToFromList("C_PARTY");
        SqlSecurityFilterUtil.addDataSecurityFilterToSelectStatementBuilder(filter, person, "C_PARTY.ROWID_OBJECT",
                select);
        return query(select.toString());
    }

    private static Set<String> query(String sql) throws Exception {
        // A TreeSet makes the comparison independent of row order and duplicate rows.
        Set<String> rowids = new TreeSet<>();
        try (Connection connection = ors.getDatabaseConnection(); Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) {
                // Trimming removes rowid padding so the values equal the plain strings built by
                // rowids().
                rowids.add(rs.getString(1).trim());
            }
        }
        return rowids;
    }

    private static Set<String> rowids(String... rowids) {
        return new TreeSet<>(Arrays.asList(rowids));
    }

    private static StepContextImpl context(String username, boolean administrator) {
        SecurityCredential credential = new SecurityCredential();
        credential.setUsername(username);
        // The administrator flag is passed on to the context, so the same user can be checked with
        // and without it.
        StepContextImpl context = new StepContextImpl(null, null, "CMX_ORS", repository,
                SAManager.getInstance().createUserProfile(credential, ors), administrator);
        // Connection data is set after construction because the constructor receives none.
        context.setConnectionData(ors);
        return context;
    }

    private static RecordKey key(String rowid) {
        RecordKey recordKey = new RecordKey();
        recordKey.setRowid(rowid);
        return recordKey;
    }
}
