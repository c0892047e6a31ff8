package com.valmeto.mdm.batch.smartsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.util.MetaDataUtils;

/**
 * The driving table of a base object that is a child of a searchable CO (the sample's addresses
 * of the searchable Person) ranks its records by their parent first, so that a parent's children
 * share a block.
 */
class DrivingTableBuilderElasticTest {

    @Test
    void theChildrenOfAParentShareABlock() throws Exception {
        String ors = SifOrs.create("DELETE FROM C_ADDRESS",
                "INSERT INTO C_ADDRESS (ROWID_OBJECT, CITY, PARTY_ID) VALUES ('A1', 'Oslo', '3'), ('A2', 'Bergen', '1'),"
                        + " ('A3', 'Rome', '3')",
                "INSERT INTO C_REPOS_CO_CS_CONFIG (ROWID_CO_CS_CONFIG, CONFIG_TYPE, DATA) VALUES ('SVR1.4       9',"
                        + " 'SEARCHABLE_CO', STRINGTOUTF8('<searchableCoConfiguration"
                        + " xmlns=\"http://www.valmeto.com/mdm/SearchableCO\"><searchableRoot name=\"Person\">"
                        + "<child name=\"Address\"><field name=\"city\" searchable=\"true\"/></child>"
                        + "</searchableRoot></searchableCoConfiguration>'))");
        ConnectionData connectionData = ReposDatabase.getDatabase(ors).getConnection();
        try (Connection connection = connectionData.getDatabaseConnection()) {
            String table = new DrivingTableBuilderElastic(MetaDataUtils.getMrmRepository(connectionData), connection)
                    .build("SVR1.J1", "C_ADDRESS", 2);
            assertEquals("A1:1,A2:0,A3:1", SifOrs.query(ors, "SELECT TRIM(ROWID_OBJECT) || ':' || BLOCK FROM \""
                    + table + "\" ORDER BY ROWID_OBJECT"));
        }
    }
}
