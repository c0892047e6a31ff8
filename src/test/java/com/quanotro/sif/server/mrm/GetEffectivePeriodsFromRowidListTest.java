/*
 * Calls GetEffectivePeriodsFromRowidList directly rather than through the router. A list of
 * records that hold only padded ROWID_OBJECT fields yields their rowids. Those rowids, a
 * connection, a date and the C_PARTY base object then yield a map from padded rowid to effective
 * period. The versioning context is set to day granularity before the call, and the connection
 * comes from the ORS that SifOrs.create registered.
 */
package com.quanotro.sif.server.mrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.quanotro.common.vers.TimelineGranularity;
import com.quanotro.sif.message.EffectivePeriod;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.util.StringUtil;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.versioning.VersioningUtil;

class GetEffectivePeriodsFromRowidListTest {

    /**
     * padRowid gives the rowid the form used as map keys, so lookups below must pad the same way.
     */
    private static Record record(String rowid) {
        Record record = new Record();
        record.setField(new Field("ROWID_OBJECT", StringUtil.padRowid(rowid)));
        return record;
    }

    @Test
    void eachRecordGetsThePeriodItsRowsShareAtTheDate() throws Exception {
        String ors = SifOrs.create();
        VersioningUtil.setupContext(TimelineGranularity.DAY);
        AbstractConnectionData connection = (AbstractConnectionData) ReposDatabase.getDatabase(ors).getConnection();
        // Records are passed in the order 4 then 1; results are read by key, so the checks do not
        // depend on that order.
        GetEffectivePeriodsFromRowidList list = new GetEffectivePeriodsFromRowidList(Arrays.asList(record("4"), record("1")));
        List<Object> rowids = list.getRowidObjectListFromResultSet();
        Map<String, EffectivePeriod> periods = list.getEffectivePeriodsForRowidList(rowids, connection,
                Timestamp.valueOf("2026-05-01 00:00:00"),
                new ReposBaseObject(MetaDataUtils.getMrmRepository(connection).findBaseObjectByName("C_PARTY")));

        // At the date asked, both rows of record 4 are in effect, and the expected start and end
        // bound the span they share.
        EffectivePeriod p4 = periods.get(StringUtil.padRowid("4"));
        assertEquals(Timestamp.valueOf("2026-04-01 00:00:00"), p4.getStartDate());
        assertEquals(Timestamp.valueOf("2026-06-30 00:00:00"), p4.getEndDate());
        EffectivePeriod p1 = periods.get(StringUtil.padRowid("1"));
        // Record 1's period has neither start nor end, so both come back null.
        assertNull(p1.getStartDate());
        assertNull(p1.getEndDate());
    }
}
