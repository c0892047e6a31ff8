/*
 * Checks that createConnectionDataWithEncryptedPassword decrypts a Base64 Blowfish password with
 * the key held in AppProperties. It must connect through the JDBC URL when the named data source
 * does not exist, and refuse a value not encrypted with the key with SipRuntimeException.
 */
package com.torsanor.cmx.server.interact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.util.AppProperties;
import com.torsanor.util.StringUtil;
import com.torsanor.util.database.DatabaseType;
import com.quanotro.common.SipRuntimeException;

class InteractUtilTest {

    @Test
    void anEncryptedPasswordIsDecryptedWithTheKeyOfTheSettingsAndConnectsByJdbcWithoutADataSource() throws Exception {
        // A fresh key each run, stored Base64-encoded under the property the util reads.
        SecretKey key = KeyGenerator.getInstance("Blowfish").generateKey();
        AppProperties.getInstance().addProperties(Collections.singletonMap(StringUtil.BLOWFISH_KEY_PROPERTY,
                Base64.getEncoder().encodeToString(key.getEncoded())));
        // The util's decryption of this text must give the password back, or the connection below
        // would fail with a wrong password.
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("s3cret".getBytes(StandardCharsets.UTF_8)));
        String url = "jdbc:h2:mem:interact;MODE=Oracle;DB_CLOSE_DELAY=-1";
        // This first connection creates the database with this user and password, and stays open
        // while the util connects with the same credentials.
        try (Connection keep = DriverManager.getConnection(url, "owner", "s3cret")) {
            ConnectionData data = InteractUtil.createConnectionDataWithEncryptedPassword(DatabaseType.ORACLE, "localhost",
                    "ORCL", "PUBLIC", "1521", url, "NO_SUCH_DS", null, "owner", encrypted);
            try (Connection connection = data.getDatabaseConnection()) {
                // H2 reports the user name in upper case.
                assertEquals("OWNER", connection.getMetaData().getUserName());
            }
            // Plain Base64 text that is not a ciphertext of the key is refused with an exception
            // instead of being used as a password.
            assertThrows(SipRuntimeException.class, () -> InteractUtil.createConnectionDataWithEncryptedPassword(
                    DatabaseType.ORACLE, "localhost", "ORCL", "PUBLIC", "1521", url, "NO_SUCH_DS", null, "owner",
                    Base64.getEncoder().encodeToString("not encrypted".getBytes(StandardCharsets.UTF_8))));
        }
    }
}
