/*
 * Creates an ORS once and inserts a non-administrator user into the master database's C_REPOS_USER
 * table, then authenticates Basic requests through RestAuthenticator. Each request carries the ORS
 * id both in its path and as the orsId attribute. Refusals arrive as ServletException, and their
 * error codes are read from the root cause.
 */
package com.valmeto.mdm.cs.server.rest;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.quanotro.common.SipException;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;

/**
 * A REST request's basic-auth credentials checked by the Authenticate SIF request against the
 * master database's users.
 */
public class RestAuthenticatorTest {

    /**
     * Set by users() before any test runs and read by request().
     */
    private static String orsId;

    @BeforeAll
    static void users() throws Exception {
        orsId = SifOrs.create();
        try (Connection c = DataSourceConnectionData.createMasterDatabaseConnection(false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            // ADMIN_IND 0 makes the user a non-administrator, which the refusal test depends on.
            s.execute("INSERT INTO C_REPOS_USER (ROWID_USER, USER_NAME, PASSWORD, ADMIN_IND) VALUES ('REST.1', 'rest_user', 'pw', 0)");
        }
    }

    private static HttpServletRequest request(String userAndPassword) {
        HttpServletRequest request = Requests.get("/cs/" + orsId + "/Person", Collections.singletonMap("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes(StandardCharsets.UTF_8))));
        // Stored in the attribute map that Requests keeps for this request, where the
        // authenticator can read it back.
        request.setAttribute("orsId", orsId);
        return request;
    }

    @Test
    void knownUserIsAuthenticated() throws Exception {
        Credentials credentials = new RestAuthenticator().authenticate(request("rest_user:pw"));
        assertEquals("rest_user pw", credentials.getUsername() + " " + credentials.getPassword());
    }

    @Test
    void wrongPasswordAndNonAdministratorAreRefused() {
        ServletException wrongPassword = assertThrows(ServletException.class,
                () -> new RestAuthenticator().authenticate(request("rest_user:other")));
        ServletException notAdministrator = assertThrows(ServletException.class,
                () -> new RestAuthenticator().authenticate(request("rest_user:pw"), null, true));
        // The two refusals come from different layers. A wrong password yields a
        // QuanotroRequestException with SIP-50201, and a missing administrator right yields a
        // SipException with SIP-50203. A root cause of any other class would fail the cast.
        assertAll(() -> assertEquals("SIP-50201", ((QuanotroRequestException) wrongPassword.getRootCause()).getErrorCode()),
                () -> assertEquals("SIP-50203", ((SipException) notAdministrator.getRootCause()).getErrorCode()));
    }
}
