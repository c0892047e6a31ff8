package com.valmeto.mdm.cs.steps.history.provider;

import com.valmeto.mdm.cs.steps.event.ChangeType;

/**
 * Loads the events of changes of the best version of records that no cross-reference change
 * caused (a recalculation): the base object history rows without a cross-reference history row of
 * the record at the same time.
 */
public class BvtDataLoader extends BoDataLoader {

    @Override
    protected String getHistorySource(String table, String[] columns) {
        return "SELECT H.* FROM " + table + "_HIST H WHERE NOT EXISTS (SELECT 1 FROM " + table
                + "_HXRF X WHERE X.ROWID_OBJECT = H.ROWID_OBJECT AND X.HIST_CREATE_DATE = H.HIST_CREATE_DATE)";
    }

    @Override
    protected ChangeType getEventType() {
        return ChangeType.BVT;
    }
}
