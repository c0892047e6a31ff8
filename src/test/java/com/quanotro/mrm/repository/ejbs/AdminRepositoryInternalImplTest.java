/*
 * Tests metadata validation of the sample ORS after fault SQL has been run against it. `validate`
 * opens a fresh sample ORS with the given statements applied and runs the chosen checklets, where
 * null selects none in particular. `ids` reduces the result to error ids so a test can compare the
 * whole list. The last test then turns the errors into a stored result and checks its partial flag
 * and error count.
 */
package com.quanotro.mrm.repository.ejbs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;
import com.quanotro.mrm.repository.beans.validation.ValidationError;
import com.quanotro.mrm.repository.beans.validation.ValidationError.ErrorLevel;
import com.valmeto.mdm.validation.ClientTest;

class AdminRepositoryInternalImplTest {

    /**
     * JUnit makes a new test instance per method by default, so each test gets its own impl.
     */
    private final AdminRepositoryInternalImpl impl = new AdminRepositoryInternalImpl();

    /**
     * Each call builds its own database from the sample plus `faults`, so tests do not see each
     * other's breakage.
     */
    private List<ValidationError> validate(List<String> checklets, String... faults) throws Exception {
        String url = ClientTest.sampleOrs(faults);
        // Only the connection and checklet list are set; the other two arguments are passed as
        // null.
        return impl.validateMetaData(new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS"), null, checklets, null);
    }

    /**
     * Keeps only the ids, in order, so the assertion fails on an extra or missing error as well as
     * a wrong one.
     */
    private static List<String> ids(List<ValidationError> errors) {
        return errors.stream().map(ValidationError::getErrorId).collect(Collectors.toList());
    }

    @Test
    void coNodeOnATableThatIsNotABaseObject() throws Exception {
        // Changing TYPE_IND of C_ADDRESS is expected to leave the Address CO node on a table the
        // checks reject, giving exactly one error.
        List<ValidationError> errors = validate(null,
                "UPDATE C_REPOS_TABLE SET TYPE_IND = 2 WHERE TABLE_NAME = 'C_ADDRESS'");
        assertEquals(Collections.singletonList("CO_NODE_TABLE_MISSING"), ids(errors));
        assertEquals(ErrorLevel.ERROR, errors.get(0).getLevel());
    }

    @Test
    void viewOfAMissingCo() throws Exception {
        // Rewrites the stored view config as a string so the view names a CO, Organization, that
        // the sample does not define.
        List<ValidationError> errors = validate(null, "UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8("
                + "REPLACE(UTF8TOSTRING(DATA), 'coName=\"Person\"', 'coName=\"Organization\"')) WHERE CONFIG_TYPE = 'CO_VIEWS'");
        assertEquals(Collections.singletonList("VIEW_CO_MISSING"), ids(errors));
        assertEquals(ErrorLevel.ERROR, errors.get(0).getLevel());
    }

    @Test
    void onlyTheChosenCheckletsRunAndTheResultIsPartial() throws Exception {
        // Only the CO configuration checklet is chosen, which makes the validation partial.
        List<String> checklets = Collections.singletonList(AdminRepositoryInternalImpl.CO_CONFIG_CHECKLET);
        // without C_PARTY both the Person root and the Address key break; only the CO checklet runs
        List<ValidationError> errors = validate(checklets, "DELETE FROM C_REPOS_TABLE WHERE TABLE_NAME = 'C_PARTY'");
        assertEquals(Collections.singletonList("CO_NODE_TABLE_MISSING"), ids(errors));
        // Builds the stored result from the one error and the checklet list.
        ReposMetValidResultDataObject result = impl.populateReposResult(errors, checklets);
        // Partial because a checklet list was given; the single error gives an error count of 1.
        assertTrue(result.getPartialValidationInd());
        assertEquals(Integer.valueOf(1), result.getNError());
    }
}
