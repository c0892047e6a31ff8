/*
 * Converts base-object records into SDO data objects, narrowing the shared converter's field
 * selection and adding an effective period. shouldBeAdded decides for each field whether it is
 * copied. extraProcessing attaches a period to BaseObject results, taken from the constructor's
 * EffectivePeriod when one is given, otherwise from the record's PERIOD_START_DATE and
 * PERIOD_END_DATE fields.
 */
package com.valmeto.mdm.cs.util;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Repository;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.steps.ProjectionCOChecker;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.quanotro.sif.message.EffectivePeriod;
import com.quanotro.sif.message.Parameter;
import com.quanotro.sif.message.Record;

import commonj.sdo.DataObject;
import commonj.sdo.helper.DataFactory;

import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

class BoToCoConverter extends RecordToCoConverterBase {

    /**
     * May be null; when set, it overrides any period dates in the record.
     */
    private EffectivePeriod effectivePeriod;

    public BoToCoConverter(Repository repository, boolean useSystemFieldTypes, Simple hmsSimple, EffectivePeriod effectivePeriod) {
        super(repository, useSystemFieldTypes, hmsSimple);
        this.effectivePeriod = effectivePeriod;
    }

    /**
     * System fields and the required BO system fields are always kept. With a non-empty csColumns,
     * only the listed fields pass, so for {"NAME"} the field "CITY" is dropped and "NAME" is kept.
     * With an empty set, the last branch returns true for every remaining field, because system
     * fields have already returned.
     */
    @Override
    boolean shouldBeAdded(Field iField, Set<String> csColumns) {
        if (iField.isSystem()) {
            return true;
        }
        Set<String> requiredFields = ProjectionCOChecker.REQUIRED_SYSTEM_FIELDS.get(ProjectionCOChecker.RecordType.BO);
        if (requiredFields.contains(iField.getName())) {
            return true;
        }
        if (!csColumns.isEmpty()) {
            return csColumns.contains(iField.getName());
        } else {
            return !iField.isSystem();
        }
    }

    @Override
    protected void extraProcessing(Record record, Set<String> csColumns, DataObject obj) {
        if (obj instanceof BaseObject) {
            Date startDate;
            Date endDate;

            if (effectivePeriod != null) {
                startDate = effectivePeriod.getStartDate();
                endDate = effectivePeriod.getEndDate();
            } else {
                startDate = Optional.ofNullable(record.getField("PERIOD_START_DATE"))
                        .map(Parameter::getDateValue)
                        .orElse(null);
                endDate = Optional.ofNullable(record.getField("PERIOD_END_DATE"))
                        .map(Parameter::getDateValue)
                        .orElse(null);
            }

            // A period is created when an explicit period was supplied, even if both its dates are
            // null, or when the record holds either date; otherwise the object's period is left
            // unset.
            if (effectivePeriod != null || startDate != null || endDate != null) {
                DataFactory foundFactory = repository.getHelperContext().getDataFactory();
                com.valmeto.mdm.sdo.cs.base.EffectivePeriod period =
                        (com.valmeto.mdm.sdo.cs.base.EffectivePeriod) foundFactory.create(com.valmeto.mdm.sdo.cs.base.EffectivePeriod.class);
                period.setStartDate(startDate);
                period.setEndDate(endDate);
                ((BaseObject) obj).setEffectivePeriod(period);
            }
        }
    }

    /**
     * Gives the base converter the BO system-field names.
     */
    @Override
    protected Map<String, String> getSystemFieldsNames() {
        return CoSdoTypeHelper.getBoSystemFields();
    }
}
