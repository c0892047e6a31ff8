/*
 * Contract for turning a SIF Record into an SDO data object; the setters configure the target
 * object, field projection and hub state filter, and return the converter so they can be chained
 * before convert.
 */
package com.valmeto.mdm.cs.util;

import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.Record;

import commonj.sdo.DataObject;

import java.util.Set;

public interface RecordTypedToCoConverter {
    Set<String> getProjectedFields();

    DataObject convert(Record record) throws StepException;

    RecordTypedToCoConverter setApplyTo(DataObject applyTo);

    RecordTypedToCoConverter setCoFilterNode(CoFilterNode coFilterNode);

    RecordTypedToCoConverter setHsiFilter(Set<HubStateIndicator> hsiFilter);
}
