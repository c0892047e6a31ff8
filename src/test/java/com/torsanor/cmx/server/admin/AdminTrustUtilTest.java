/*
 * Calls AdminTrustUtil.putRecord directly on a fresh sample ORS, checking the string array it
 * returns and the rows it writes. As the tests read it, the array holds the record rowid, an error
 * text or null, the source key and the cross-reference rowid. values() builds the single-entry
 * list of column, trust override and value that putRecord takes.
 */
package com.torsanor.cmx.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.TrustSetting;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.cmx.server.datalayer.repository.table.ReposColumn;
import com.torsanor.cmx.server.datalayer.repository.table.ReposPackage;
import com.torsanor.cmx.server.datalayer.repository.trust.OverrideTrustSettings;
import com.torsanor.cmx.server.datalayer.repository.trust.ReposSystemColumnTrust;
import com.valmeto.mdm.util.MetaDataUtils;

class AdminTrustUtilTest {

    /**
     * Sets the user the put runs as on the connection data of the ORS database.
     */
    private static ConnectionData connect(String ors) throws Exception {
        ConnectionData connectionData = ReposDatabase.getDatabase(ors).getConnection();
        connectionData.setConnectedUser(new ReposUser("steward", "secret"));
        return connectionData;
    }

    /**
     * The column is looked up in the given table, which may differ from the package's table, as
     * the refusal test relies on. Trust may be null for a value without an override.
     */
    private static List<Object[]> values(MrmRepository repository, String table, String column, Object trust, Object value) {
        MrmBaseObject bo = repository.findBaseObjectByName(table);
        List<Object[]> values = new ArrayList<>();
        values.add(new Object[] {new ReposColumn(bo.findColumnByName(column)), trust, value});
        return values;
    }

    @Test
    void aTrustOverridePutWritesTheSourceRowAndTheRecord() throws Exception {
        String ors = SifOrs.create();
        ConnectionData connectionData = connect(ors);
        MrmRepository repository = MetaDataUtils.getMrmRepository(connectionData);
        // A trust override for the ERP system on the one column being put.
        OverrideTrustSettings override = new OverrideTrustSettings(
                new ReposSystemColumnTrust("ERP", new TrustSetting(95, 50, "D", 10, "LINEAR")));
        // without a system, the put comes from the system of the first trust override
        String[] result = AdminTrustUtil.putRecord(connectionData, ReposPackage.getPackage(repository, "C_PARTY"), "E8",
                values(repository, "C_PARTY", "FIRST_NAME", override, "Zed"), null, "SOURCE_KEY", false, null, null, null);
        // No error text, and the given source key is echoed back.
        assertNull(result[1]);
        assertEquals("E8", result[2]);
        assertEquals("Zed", SifOrs.query(ors, "SELECT FIRST_NAME FROM C_PARTY WHERE ROWID_OBJECT = '" + result[0] + "'"));
        // The cross-reference row carries the value and the ERP system, taken from the override.
        assertEquals("ERP,Zed", SifOrs.query(ors, "SELECT TRIM(ROWID_SYSTEM) || ',' || FIRST_NAME FROM C_PARTY_XREF"
                + " WHERE ROWID_XREF = " + result[3]));

        // by rowid, without a system or override, the put comes from the default system
        result = AdminTrustUtil.putRecord(connectionData, ReposPackage.getPackage(repository, "C_PARTY"), "1",
                values(repository, "C_PARTY", "LAST_NAME", null, "Lu"), null, "ROWID", false, null, null, null);
        // With ROWID as the key type, the existing record 1 is updated and its rowid returned.
        assertEquals("1", result[0]);
        // Only LAST_NAME changes; the FIRST_NAME Ann already on the record is kept.
        assertEquals("Ann Lu", SifOrs.query(ors, "SELECT FIRST_NAME || ' ' || LAST_NAME FROM C_PARTY WHERE ROWID_OBJECT = '1'"));
        assertEquals("SYS0", SifOrs.query(ors, "SELECT ROWID_SYSTEM FROM C_PARTY_XREF WHERE ROWID_XREF = " + result[3]));
    }

    @Test
    void aRefusedPutComesBackAsItsErrorText() throws Exception {
        String ors = SifOrs.create();
        ConnectionData connectionData = connect(ors);
        MrmRepository repository = MetaDataUtils.getMrmRepository(connectionData);
        // CITY is a column of Address, not of Party
        String[] result = AdminTrustUtil.putRecord(connectionData, ReposPackage.getPackage(repository, "C_PARTY"), "C1",
                values(repository, "C_ADDRESS", "CITY", null, "Oslo"), "CRM", "SOURCE_KEY", false, null, null, null);
        // No record rowid is returned when the put is refused.
        assertNull(result[0]);
        // The failure comes back as text carrying the SIP code instead of being thrown.
        assertTrue(result[1].startsWith("The value could not be put with its trust settings: SIP-14120"), result[1]);
    }
}
