package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

/**
 * A list of record states (hub state indicator names) a request reads.
 */
public interface RecordStates {

    List<String> getRecordState();
}
