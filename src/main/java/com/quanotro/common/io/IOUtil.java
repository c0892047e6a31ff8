package com.quanotro.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading resources and streams.
 */
public final class IOUtil {

    private IOUtil() {
    }

    /**
     * @return the resource of the class loader, or null when it has none
     */
    public static InputStream getResourceAsStream(ClassLoader classLoader, String name) {
        return classLoader.getResourceAsStream(name);
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     *
     * @throws IOException when the stream is null or cannot be read
     */
    public static String readToString(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("No stream to read");
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = stream.read(buffer); n >= 0; n = stream.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
