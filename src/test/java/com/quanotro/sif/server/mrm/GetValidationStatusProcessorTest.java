/*
 * Checks GetValidationStatus against metadata validation run directly through the AdminRepository
 * bean that SifOrs binds. The status starts as UNKNOWN with no result, and becomes VALID after a
 * clean validation. After a column the metadata names is deleted and validation runs again, it
 * becomes VALID_WITH_WARNING. Each status call reflects the latest run.
 */
package com.quanotro.sif.server.mrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.ejbs.AdminRepository;
import com.quanotro.sif.message.ValidationMessage;
import com.quanotro.sif.message.ValidationMessageLevel;
import com.quanotro.sif.message.ValidationStatusType;
import com.quanotro.sif.message.mrm.GetValidationStatusRequest;
import com.quanotro.sif.message.mrm.GetValidationStatusResponse;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.LocalEjbLookupFactory;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;

class GetValidationStatusProcessorTest {

    private static GetValidationStatusResponse status(String ors) throws Exception {
        return SifOrs.process(ors, new GetValidationStatusRequest());
    }

    @Test
    void theStatusFollowsTheLastValidation() throws Exception {
        String ors = SifOrs.create();
        // SifOrs.create must run first, since its start binds the bean this lookup finds.
        AdminRepository bean = LocalEjbLookupFactory.getEjbLookup().lookup("AdminRepositoryBean", AdminRepository.class);
        assertEquals(ValidationStatusType.UNKNOWN, status(ors).getValidationStatus());
        assertNull(status(ors).getLastValidationResult());

        bean.validateMetaData(ReposDatabase.getDatabase(ors).getConnection(), null);
        GetValidationStatusResponse valid = status(ors);
        assertEquals(ValidationStatusType.VALID, valid.getValidationStatus());
        assertEquals(0, valid.getLastValidationResult().getErrors().size());

        // Deleting the CITY column row from C_REPOS_COLUMN leaves a field without its column; the
        // rerun reports this as a warning, so the status is downgraded rather than made invalid.
        SifOrs.execute(ors, "DELETE FROM C_REPOS_COLUMN WHERE COLUMN_NAME = 'CITY'");
        bean.validateMetaData(ReposDatabase.getDatabase(ors).getConnection(), null);
        GetValidationStatusResponse warned = status(ors);
        assertEquals(ValidationStatusType.VALID_WITH_WARNING, warned.getValidationStatus());
        assertEquals(1, warned.getLastValidationResult().getWarningsNo());
        // getErrors holds the warning too, so the list carries messages of more than one level.
        ValidationMessage message = warned.getLastValidationResult().getErrors().get(0);
        assertEquals(ValidationMessageLevel.WARNING, message.getLevel());
        assertEquals("CO_FIELD_COLUMN_MISSING", message.getErrorId());
        assertTrue(message.getText().contains("CITY"));
    }
}
