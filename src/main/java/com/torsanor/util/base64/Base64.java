package com.torsanor.util.base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 decoding of the text that requests and cookies carry. Characters outside the Base64
 * alphabet (line breaks, blanks) are skipped, as MIME decoding does.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * @return the bytes the Base64 text encodes; none when the text is not Base64 (such as one
     *         that ends in a broken padding), which its callers check for
     */
    public static byte[] decode(String text) {
        try {
            return java.util.Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
