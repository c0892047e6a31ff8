/*
 * Loads the sample repository with extra SQL rows and checks which objects DependenceAnalysis
 * reports as dependents and supporters, each given as the global uid or path string of an object.
 * The rows add a saved query in a BES query group, or a role with privileges on a table and two
 * columns; the tests pick objects out of the loaded repository and compare sets of those strings.
 */
package com.quanotro.mrm.repository.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonSyntaxException;
import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSamRole;
import com.quanotro.mrm.repository.beans.schema.TaskConfig;
import com.quanotro.mrm.repository.beans.schema.TaskHierarchy;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.GlobalUidUtil;
import com.quanotro.mrm.repository.util.SampleRepository;
import com.torsanor.cmx.server.datalayer.access.ReposSamRolePrivsDataObject;

/**
 * Dependents and supporters in the sample repository with its CO2View mapping, a saved BES query
 * and a role's privileges.
 */
class DependenceAnalysisTest {

    /**
     * Builds the row of one public query in the group inserted by BES_GROUP; the JSON is spliced
     * into the SQL literal as it is, so it must hold no single quote.
     */
    private static String query(String json) {
        return "INSERT INTO C_REPOS_QUERY VALUES ('SVR1.12      1', 'SVR1.11      1', 'PUBLIC Q1', '" + json + "')";
    }

    /**
     * Passed ahead of the query row, whose group rowid is this one.
     */
    private static final String BES_GROUP = "INSERT INTO C_REPOS_QUERY_GROUP VALUES ('SVR1.11      1', '!!BESQueryGroup')";

    /** Clerk's privileges on C_PARTY, its FIRST_NAME column and the CITY column of C_ADDRESS. */
    private static final String[] PRIVILEGES = {
        "INSERT INTO C_REPOS_SAM_RESOURCE VALUES ('SVR1.13      1', 'BASE_OBJECT.C_PARTY', 'C_PARTY', 'BASE_OBJECT', 0, 'SECURE'),"
                + " ('SVR1.13      2', 'COLUMN.C_PARTY|FIRST_NAME', 'FIRST_NAME', 'COLUMN', 0, 'SECURE'),"
                + " ('SVR1.13      3', 'COLUMN.C_ADDRESS|CITY', 'CITY', 'COLUMN', 0, 'SECURE')",
        "INSERT INTO C_REPOS_SAM_ROLE VALUES ('SVR1.14      1', 'Clerk', NULL)",
        "INSERT INTO C_REPOS_SAM_ROLE_PRIVS VALUES ('SVR1.15      1', 'SVR1.14      1', 'SVR1.13      1', 0, 0, 0, 0, 0, 1, 0),"
                + " ('SVR1.15      2', 'SVR1.14      1', 'SVR1.13      2', 0, 0, 0, 0, 0, 1, 0),"
                + " ('SVR1.15      3', 'SVR1.14      1', 'SVR1.13      3', 0, 0, 0, 0, 0, 1, 0)"};

    @Test
    void aViewIsADependentOfItsCo() throws Exception {
        MrmRepository repository = SampleRepository.load(BES_GROUP,
                query("{\"name\":\"Q1\",\"businessEntity\":\"PersonView\",\"publicQuery\":true}"));
        // Index 0 picks the sample's first CO root and first view root.
        CORoot person = repository.getCOConfig().getCoRoots().get(0);
        ViewRoot view = repository.getViewConfig().getViewRoots().get(0);
        String viewUid = GlobalUidUtil.getUidString(repository, view);
        String personUid = GlobalUidUtil.getUidString(repository, person);
        // The first group of the first CO2View mapping; it is expected among the CO's dependents.
        AbstractCVGroup<?, ?> group = repository.getTransformationConfig().getCo2Views().get(0).getGroups().get(0);

        // Dependents come back as uid strings, so each expected object is turned into its uid
        // first.
        Set<String> coDependents = DependenceAnalysis.getDependents(repository, person);
        assertTrue(coDependents.contains(viewUid));
        assertTrue(coDependents.contains(GlobalUidUtil.getUidString(repository, group)));
        assertTrue(DependenceAnalysis.getSupporters(repository, view).contains(personUid));

        // The view's dependents reach both the mapping that owns the group and the saved query,
        // whose JSON names PersonView as its business entity.
        Set<String> viewDependents = DependenceAnalysis.getDependents(repository, view);
        assertTrue(viewDependents.contains(GlobalUidUtil.getUidString(repository, group.getParentMapping())));
        assertTrue(viewDependents.contains(GlobalUidUtil.getUidString(repository,
                repository.getQueryGroups().get(0).getQueries().get(0))));
    }

    @Test
    void fieldsDependThroughTheTransformations() throws Exception {
        MrmRepository repository = SampleRepository.load();
        // Drills to the first transformation of the first nested group; its first input is
        // expected to depend on the CO's city field and its first output on the view's.
        CVTransformation copyCity = repository.getTransformationConfig().getCo2Views().get(0).getGroups().get(0)
                .getGroups().get(0).getTransformations().get(0);
        COField coCity = (COField) COUtil.getNode(repository.getCOConfig(), "Person.Address.city", true);
        ViewField viewCity = (ViewField) COUtil.getNode(repository.getViewConfig(), "PersonView.Address.city", true);

        // Exact sets: each city field has one dependent, the transformation's own input or output,
        // not the transformation itself.
        assertEquals(set(GlobalUidUtil.getUidString(repository, copyCity.getInputList().get(0))),
                DependenceAnalysis.getDependents(repository, coCity));
        assertEquals(set(GlobalUidUtil.getUidString(repository, copyCity.getOutputList().get(0))),
                DependenceAnalysis.getDependents(repository, viewCity));
        // Supporters run the other way, from the view field back to the CO field.
        assertTrue(DependenceAnalysis.getSupporters(repository, viewCity).contains(GlobalUidUtil.getUidString(repository, coCity)));
    }

    @Test
    void columnPrivilegesDependOnTheTablePrivilege() throws Exception {
        MrmRepository repository = SampleRepository.load(PRIVILEGES);
        MrmSamRole clerk = repository.getSamRoles().get(0);
        // Resources are read by position, taken here as the party privilege first and the
        // first-name privilege second.
        ReposSamRolePrivsDataObject onParty = clerk.getResources().get(0);
        ReposSamRolePrivsDataObject onFirstName = clerk.getResources().get(1);

        // Only the FIRST_NAME privilege depends on the table privilege; the CITY privilege, on
        // another table, is left out.
        assertEquals(set(GlobalUidUtil.getUidString(repository, onFirstName)),
                DependenceAnalysis.getDependents(repository, onParty));
        // The column privilege needs four things: the table's secure resource path, the FIRST_NAME
        // column, the table privilege and the role.
        assertEquals(set("Secure Resources/BASE_OBJECT.C_PARTY",
                GlobalUidUtil.getUidString(repository, repository.findTableByName("C_PARTY").findColumnByName("FIRST_NAME")),
                GlobalUidUtil.getUidString(repository, onParty), GlobalUidUtil.getUidString(repository, clerk)),
                DependenceAnalysis.getSupporters(repository, onFirstName));
        // a table privilege needs its resource and its role
        assertEquals(set("Secure Resources/BASE_OBJECT.C_PARTY", "Roles/Clerk"),
                DependenceAnalysis.getSupporters(repository, onParty));
    }

    @Test
    void unreadableQueriesAndUnknownObjectsFail() throws Exception {
        // The saved query holds text that is not JSON, so reading the view's dependents fails
        // while parsing it.
        MrmRepository repository = SampleRepository.load(BES_GROUP, query("not json {"));
        ViewRoot view = repository.getViewConfig().getViewRoots().get(0);
        assertThrows(JsonSyntaxException.class, () -> DependenceAnalysis.getDependents(repository, view));
        // A plain string is no repository object and is refused.
        assertThrows(IllegalArgumentException.class, () -> DependenceAnalysis.getDependents(repository, "Person"));

        // The hierarchy is built here and only given a TaskConfig parent; it has no dependents,
        // and its one supporter is the task configuration path.
        TaskHierarchy hierarchy = new TaskHierarchy("Org");
        hierarchy.setParent(new TaskConfig());
        assertTrue(DependenceAnalysis.getDependents(repository, hierarchy).isEmpty());
        assertEquals(set("CO CS Configs/TaskConfiguration"), DependenceAnalysis.getSupporters(repository, hierarchy));
    }

    /**
     * A HashSet, so the comparison ignores order and duplicates.
     */
    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
