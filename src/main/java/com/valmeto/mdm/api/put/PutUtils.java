package com.valmeto.mdm.api.put;

import com.torsanor.cmx.server.datalayer.access.AbstractDataObject;

import java.sql.Timestamp;

/**
 * Helpers of the put.
 */
public final class PutUtils {

    private PutUtils() {
    }

    /**
     * Stamps the row as changed now by the user; a row not stamped before also gets its creator and
     * creation date.
     */
    public static void updateSystemFields(AbstractDataObject row, String username) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        if (row.get("CREATE_DATE") == null) {
            row.set("CREATOR", username);
            row.set("CREATE_DATE", now);
        }
        row.set("UPDATED_BY", username);
        row.set("LAST_UPDATE_DATE", now);
    }
}
