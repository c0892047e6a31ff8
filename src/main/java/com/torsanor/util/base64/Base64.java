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
     * @return the bytes the Base64 text encodes
     * @throws IllegalArgumentException when the text ends in a broken padding
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
