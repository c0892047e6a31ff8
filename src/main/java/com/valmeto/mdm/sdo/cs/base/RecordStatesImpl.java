package com.valmeto.mdm.sdo.cs.base;

import java.util.List;
import org.eclipse.persistence.sdo.SDODataObject;

/**
 * The SDO data object of the RecordStates type.
 */
public class RecordStatesImpl extends SDODataObject implements RecordStates {

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getRecordState() {
        return getList("recordState");
    }
}
