/*
 * Checks that GenerateBvtForTable turns the given C_PARTY rowids into one insert statement plus
 * one value row per record. generate runs it into a FlyoverData, executes the insert once for each
 * row and returns the flyover; the tests then read T_BVT back.
 */
package com.valmeto.mdm.bvt.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.api.getonehop.FlyoverData;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.server.SifOrs;

class GenerateBvtForTableTest {

    /**
     * WHERE 1 = 0 copies only the column types from C_PARTY_HXRF, so T_BVT starts empty, with the
     * columns under the names the aliases give.
     */
    private static final String BVT_TABLE = "CREATE TABLE T_BVT AS SELECT HIST_CREATE_DATE, 0 AS DIRTY_IND, INTERACTION_ID,"
            + " CREATE_DATE AS DELETED_DATE, ROWID_SYSTEM AS LAST_ROWID_SYSTEM, 0 AS CONSOLIDATION_IND, LAST_UPDATE_DATE,"
            + " CREATOR AS DELETED_BY, DELETED_IND, CREATOR, ROWID_OBJECT, UPDATED_BY, CREATE_DATE, HUB_STATE_IND, FIRST_NAME,"
            + " LAST_NAME FROM C_PARTY_HXRF WHERE 1 = 0";

    private static FlyoverData generate(String ors, String... rowids) throws Exception {
        ConnectionData data = new DataSourceConnectionData(ors, null, "CMX_ORS", false);
        MrmRepository repository = MetaDataUtils.getMrmRepository(data);
        FlyoverData flyover = new FlyoverData();
        new GenerateBvtForTable("T_BVT", Arrays.asList(rowids), repository, repository.findTableByName("C_PARTY"), false,
                null, null, data).process(flyover);
        // One prepared statement is reused for every row; the map keys are used as JDBC parameter
        // indexes, which start at 1.
        try (Connection c = data.getDatabaseConnection(); PreparedStatement insert = c.prepareStatement(flyover.getInsertSql())) {
            for (Map<Integer, Object> row : flyover.getValues()) {
                for (Map.Entry<Integer, Object> value : row.entrySet()) {
                    insert.setObject(value.getKey(), value.getValue());
                }
                // Each row is inserted on its own, so a record with no row writes nothing.
                insert.executeUpdate();
            }
        }
        return flyover;
    }

    @Test
    void eachRecordGetsARowOfItsWinningValues() throws Exception {
        // The assertions show that xref 2's changed name wins for record 2 and xref 5's changed
        // name wins for record 4.
        String ors = SifOrs.create(BVT_TABLE, "UPDATE C_PARTY_XREF SET FIRST_NAME = 'Diana' WHERE ROWID_XREF = 5",
                "UPDATE C_PARTY_XREF SET FIRST_NAME = 'Bobby' WHERE ROWID_XREF = 2");
        generate(ors, "2", "4");
        assertEquals("Bobby,Diana", SifOrs.query(ors, "SELECT FIRST_NAME FROM T_BVT ORDER BY ROWID_OBJECT"));
        assertEquals("2,4", SifOrs.query(ors, "SELECT ROWID_OBJECT FROM T_BVT ORDER BY ROWID_OBJECT"));
    }

    @Test
    void unknownOrNoRecords() throws Exception {
        String ors = SifOrs.create(BVT_TABLE);
        // An unknown rowid fails inside process with error code SIP-22130, before any insert runs.
        assertEquals("SIP-22130", assertThrows(DataAccessException.class, () -> generate(ors, "P9")).getErrorCode());
        ConnectionData data = new DataSourceConnectionData(ors, null, "CMX_ORS", false);
        MrmRepository repository = MetaDataUtils.getMrmRepository(data);
        FlyoverData flyover = new FlyoverData();
        // process is called directly, not through generate, so no insert is attempted; an empty
        // rowid list leaves the insert SQL null.
        new GenerateBvtForTable("T_BVT", Collections.emptyList(), repository, repository.findTableByName("C_PARTY"), false,
                null, null, data).process(flyover);
        assertNull(flyover.getInsertSql());
    }
}
