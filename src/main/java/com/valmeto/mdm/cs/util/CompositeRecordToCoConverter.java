package com.valmeto.mdm.cs.util;

import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.ProjectionCOChecker;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;

import java.util.Set;

/**
 * Converts a base object record into the SDO object of a composite (a CO root or a relationship),
 * keeping the required system fields of the record type it is given.
 */
public class CompositeRecordToCoConverter extends BoToCoConverter implements RecordToCoConverter {

    private ProjectionCOChecker.RecordType recordType = ProjectionCOChecker.RecordType.BO;

    public CompositeRecordToCoConverter(StepContext stepContext, boolean convertSystemFields, Composite composite) {
        super(stepContext.getRepository(), convertSystemFields, composite, null);
    }

    @Override
    public CompositeRecordToCoConverter setCoFilterNode(CoFilterNode coFilterNode) {
        super.setCoFilterNode(coFilterNode);
        return this;
    }

    @Override
    public CompositeRecordToCoConverter setRecordType(ProjectionCOChecker.RecordType recordType) {
        this.recordType = recordType;
        return this;
    }

    /**
     * System fields and the required fields of the record type are always kept; otherwise as for
     * base object records.
     */
    @Override
    boolean shouldBeAdded(Field iField, Set<String> csColumns) {
        if (ProjectionCOChecker.REQUIRED_SYSTEM_FIELDS.get(recordType).contains(iField.getName())) {
            return true;
        }
        return super.shouldBeAdded(iField, csColumns);
    }
}
