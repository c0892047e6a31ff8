package com.valmeto.mdm.cs.steps.history.provider;

import com.valmeto.mdm.cs.steps.event.ChangeType;

/**
 * Loads the events of changes of cross-reference records: the rows of the base object's
 * cross-reference history table (C_..._HXRF), under the record the cross reference belonged to.
 */
public class XrefDataLoader extends BoDataLoader {

    @Override
    protected String getHistorySource(String table, String[] columns) {
        return "SELECT * FROM " + table + "_HXRF";
    }

    @Override
    protected ChangeType getEventType() {
        return ChangeType.XREF;
    }
}
