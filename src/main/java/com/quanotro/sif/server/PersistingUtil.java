package com.quanotro.sif.server;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.sql.beans.PersistentQueryStatement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Stores query statements between the pages of a search.
 */
public class PersistingUtil {

    /**
     * @return the statement in Java serialized form
     */
    public static byte[] serializedStatement(PersistentQueryStatement statement) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(statement);
        } catch (IOException e) {
            throw new SipRuntimeException("SIP-14261", null, null, e);
        }
        return bytes.toByteArray();
    }
}
