package com.torsanor.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import com.quanotro.common.SipRuntimeException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * String helpers of the hub.
 */
public final class StringUtil {

    /** The length of a rowid column: rowids are stored blank-padded to it. */
    public static final int ROWID_LENGTH = 14;

    private StringUtil() {
    }

    /**
     * @return the text padded with blanks on the right to the length; longer text and null are
     *         returned as they are
     */
    public static String pad(String text, int length) {
        if (text == null || text.length() >= length) {
            return text;
        }
        StringBuilder padded = new StringBuilder(text);
        while (padded.length() < length) {
            padded.append(' ');
        }
        return padded.toString();
    }

    /**
     * @return the rowid padded as rowid columns store it
     */
    public static String padRowid(String rowid) {
        return pad(rowid, ROWID_LENGTH);
    }

    /**
     * @return the text without trailing blanks; null stays null
     */
    public static String rtrim(String text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * @return true for null and the empty string
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * @return the text with every occurrence of the part replaced; null stays null
     */
    public static String replace(String text, String part, String replacement) {
        return text == null ? null : text.replace(part, replacement);
    }

    public static String firstCharToLowerCase(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * @return the properties the text holds in properties file form; empty for null
     */
    public static Properties propertiesFromString(String text) {
        Properties properties = new Properties();
        if (text != null) {
            try {
                properties.load(new StringReader(text));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }

    /**
     * The setting that holds the hub's RSA private key, Base64 of its PKCS#8 form. Clients encrypt
     * passwords and payloads with the matching public key.
     */
    public static final String HUB_PRIVATE_KEY_PROPERTY = "cmx.server.hub.private_key";

    /**
     * @param encrypted Base64 of the RSA (PKCS#1 padding) ciphertext
     * @return the UTF-8 text that the ciphertext holds
     * @throws SipRuntimeException SIP-09131 when no hub key is set, the text is not Base64 or it was
     *         not encrypted with the hub key
     */
    public static String decryptWithHubPrivateKey(String encrypted) {
        String keyText = AppProperties.getInstance().getProperty(HUB_PRIVATE_KEY_PROPERTY);
        if (isEmpty(keyText)) {
            throw new SipRuntimeException("SIP-09131", HUB_PRIVATE_KEY_PROPERTY + " is not set");
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(java.util.Base64.getMimeDecoder().decode(keyText)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plain = cipher.doFinal(java.util.Base64.getMimeDecoder().decode(encrypted));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SipRuntimeException("SIP-09131", "the text is not encrypted with the hub key", null, e);
        }
    }

    /**
     * The setting that holds the Blowfish key of the passwords the hub stores, Base64 of the key's
     * bytes.
     */
    public static final String BLOWFISH_KEY_PROPERTY = "cmx.server.blowfish.key";

    /**
     * The setting that holds the cleanse server's RSA private key, Base64 of its PKCS#8 form.
     */
    public static final String CLEANSE_PRIVATE_KEY_PROPERTY = "cmx.server.cleanse.private_key";

    /**
     * @param encrypted Base64 of the Blowfish (ECB, PKCS#5 padding) ciphertext
     * @return the UTF-8 text that the ciphertext holds
     * @throws SipRuntimeException SIP-09131 when no key is set, the text is not Base64 or it was not
     *         encrypted with the key
     */
    public static String blowfishDecrypt(String encrypted) {
        String keyText = AppProperties.getInstance().getProperty(BLOWFISH_KEY_PROPERTY);
        if (isEmpty(keyText)) {
            throw new SipRuntimeException("SIP-09131", BLOWFISH_KEY_PROPERTY + " is not set");
        }
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    java.util.Base64.getMimeDecoder().decode(keyText), "Blowfish"));
            return new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SipRuntimeException("SIP-09131", "the text is not encrypted with the Blowfish key", null, e);
        }
    }

    /**
     * @param encrypted Base64 of the RSA (PKCS#1 padding) ciphertext
     * @return the UTF-8 text that the ciphertext holds, or null when no cleanse key is set or the
     *         text was not encrypted with it
     */
    public static String decryptWithCleansePrivateKey(String encrypted) {
        String keyText = AppProperties.getInstance().getProperty(CLEANSE_PRIVATE_KEY_PROPERTY);
        if (isEmpty(keyText) || encrypted == null) {
            return null;
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(java.util.Base64.getMimeDecoder().decode(keyText)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
