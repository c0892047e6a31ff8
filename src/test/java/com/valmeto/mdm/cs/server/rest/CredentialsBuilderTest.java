/*
 * Drives CredentialsBuilder.build with fake requests from Requests.get and checks where
 * credentials come from. They can come from a Basic Authorization header, from a security-payload
 * cookie that takes precedence over that header, or from a hash cookie whose password is
 * RSA-encrypted for the hub key. Refusals are compared by error code only, through the failure
 * helper. The hash-cookie test stores a private key in the AppProperties singleton, and it stays
 * set for the rest of the JVM run.
 */
package com.valmeto.mdm.cs.server.rest;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

import com.quanotro.common.SipRuntimeException;
import com.torsanor.util.AppProperties;
import com.torsanor.util.StringUtil;

/**
 * Credentials read from the headers and cookies of an HTTP request.
 */
public class CredentialsBuilderTest {

    private static Credentials build(Map<String, String> values) throws Exception {
        return CredentialsBuilder.build(Requests.get("/cs/ors1/Person", values), null);
    }

    private static String basic(String userAndPassword) {
        // Encodes the text as UTF-8 and then Base64 after the scheme name, so basic("a:b") gives
        // "Basic YTpi".
        return "Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes(StandardCharsets.UTF_8));
    }

    private static String failure(Map<String, String> values) {
        // Fails the test unless a RestAuthenticationException is thrown, and returns its code so
        // callers compare only that.
        return assertThrows(RestAuthenticationException.class, () -> build(values)).getErrorCode();
    }

    @Test
    void basicAuthorizationGivesUserAndPassword() throws Exception {
        // The decoded text is split at its first colon only, so the password keeps its own colon:
        // pa:ss.
        Credentials credentials = build(Collections.singletonMap("Authorization", basic("alice:pa:ss")));
        assertAll(() -> assertEquals("alice", credentials.getUsername()),
                () -> assertEquals("pa:ss", credentials.getPassword()),
                () -> assertNull(credentials.getPayload()));
    }

    @Test
    void missingOrMalformedCredentialsAreRefused() {
        // No Authorization header gives SIP-50201 and a scheme other than Basic gives SIP-50202. A
        // Basic value with characters outside the Base64 alphabet, or one that decodes to text
        // without a colon, gives SIP-50203.
        assertAll(() -> assertEquals("SIP-50201", failure(Collections.emptyMap())),
                () -> assertEquals("SIP-50202", failure(Collections.singletonMap("Authorization", "Bearer abc"))),
                () -> assertEquals("SIP-50203", failure(Collections.singletonMap("Authorization", basic("alice")))),
                () -> assertEquals("SIP-50203", failure(Collections.singletonMap("Authorization", "Basic !!"))),
                () -> assertEquals("SIP-50203", failure(Collections.singletonMap("Authorization", "Basic !!!notbase64"))));
    }

    @Test
    void securityPayloadCookieWinsOverTheAuthorizationHeader() throws Exception {
        // The cookie value is the user, then ===, then the payload. The header also holds a valid
        // user and password, yet the cookie's user wins and no password is taken.
        Credentials credentials = build(Map.of("cookie:auth_security_payload", "bob===token",
                "Authorization", basic("alice:secret")));
        assertAll(() -> assertEquals("bob", credentials.getUsername()),
                () -> assertNull(credentials.getPassword()),
                () -> assertArrayEquals("token".getBytes(), credentials.getPayload()));
    }

    @Test
    void hashCookiePasswordIsDecryptedWithTheHubKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit key is made on each run. The private key goes into AppProperties as
        // Base64 of its default encoding, under HUB_PRIVATE_KEY_PROPERTY, where the builder reads
        // it.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        AppProperties.getInstance().addProperties(Collections.singletonMap(StringUtil.HUB_PRIVATE_KEY_PROPERTY,
                Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded())));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("s3cret".getBytes(StandardCharsets.UTF_8)));
        // The RSA ciphertext is Base64-encoded, and that text is Base64-encoded again after the
        // === separator. The whole value is wrapped in double quotes, as a quoted cookie value.
        String cookie = "\"carol===" + Base64.getEncoder().encodeToString(encrypted.getBytes(StandardCharsets.UTF_8)) + "\"";

        Credentials credentials = build(Collections.singletonMap("cookie:auth_hash_cookie", cookie));
        assertEquals("carol s3cret", credentials.getUsername() + " " + credentials.getPassword());
        // Same layout, but the inner text is not ciphertext and the value is unquoted. Decryption
        // then fails with a SipRuntimeException coded SIP-09131, not with a
        // RestAuthenticationException.
        String notEncrypted = "carol===" + Base64.getEncoder().encodeToString("plain".getBytes(StandardCharsets.UTF_8));
        assertEquals("SIP-09131", assertThrows(SipRuntimeException.class,
                () -> build(Collections.singletonMap("cookie:auth_hash_cookie", notEncrypted))).getErrorCode());
    }
}
