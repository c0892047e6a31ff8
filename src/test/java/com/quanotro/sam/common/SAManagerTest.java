/*
 * Tests the security manager's access decisions for a column of the sample ORS extended by a party
 * script. A user profile is built from a username only. The column resource is created through the
 * manager, and its parent is the base-object resource whose privileges it takes. Access is decided
 * per resource, and the result map is keyed by resource uid. A resource named for a different ORS
 * is denied.
 */
package com.quanotro.sam.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.SecureResource;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.message.PrivilegeType;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;

class SAManagerTest {

    /**
     * Singleton shared by all tests in this class.
     */
    private static final SAManager SAM = SAManager.getInstance();

    /**
     * Only the username is set; the roles come from the ORS.
     */
    private static UserProfile profile(ConnectionData ors, String username) {
        SecurityCredential credential = new SecurityCredential();
        credential.setUsername(username);
        return SAM.createUserProfile(credential, ors);
    }

    /**
     * Asks about one resource and reads its own entry from the uid-keyed result map.
     */
    private static boolean allowed(SecureResource resource, PrivilegeType privilege, UserProfile profile) {
        return SAM.isAccessAllowed(Collections.singletonList(resource), privilege, profile)
                .get(resource.getResourceUid()).isAllowed();
    }

    @Test
    void aReaderMayReadAColumnOfTheSampleOrsButNotUpdateIt() throws Exception {
        // Runs the party script with the database RUNSCRIPT command. The path is resolved against
        // the basedir system property, or the working directory when it is not set.
        String url = ClientTest.sampleOrs("RUNSCRIPT FROM '"
                + Paths.get(System.getProperty("basedir", "."), "examples", "sample-party.sql").toAbsolutePath() + "'");
        ConnectionData ors = new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS");
        MrmRepository repository = MetaDataUtils.getMrmRepository(ors);
        UserProfile reader = profile(ors, "reader");
        // The reader user holds exactly one role, Reader.
        assertEquals(Arrays.asList("Reader"), reader.getUserRoleNames());

        // the column has no privileges of its own: it takes those of its base object, from BASE_OBJECT.*
        SecureResource firstName = SAM.getSecureResourceForColumnUid(repository, "COLUMN.C_PARTY|FIRST_NAME", "CMX_ORS");
        // The parent uid carries the ORS name as a prefix, so the same column on another ORS has a
        // different parent.
        assertEquals("CMX_ORS:BASE_OBJECT.C_PARTY", firstName.getParentUid());
        assertTrue(allowed(firstName, PrivilegeType.READ, reader));
        // The reader may read but not update; the steward may update the same column.
        assertFalse(allowed(firstName, PrivilegeType.UPDATE, reader));
        assertTrue(allowed(firstName, PrivilegeType.UPDATE, profile(ors, "steward")));

        // every resource is decided on its own; a resource of another ORS is denied
        SecureResource otherOrs = SAM.getSecureResourceForColumnUid(repository, "COLUMN.C_PARTY|FIRST_NAME", "ORS2");
        List<SecureResource> both = Arrays.asList(firstName, otherOrs);
        // One call decides both resources. The test expects the values in list order, with the
        // CMX_ORS one allowed and the ORS2 one denied.
        assertEquals("[CMX_ORS:COLUMN.C_PARTY|FIRST_NAME: allowed, ORS2:COLUMN.C_PARTY|FIRST_NAME: denied]",
                SAM.isAccessAllowed(both, PrivilegeType.READ, reader).values().toString());
    }
}
