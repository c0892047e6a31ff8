package com.valmeto.mdm.api.put.validationrule;

import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.dba.deala.Row;
import com.quanotro.mrm.repository.beans.schema.MrmValidationRule;

import java.util.Map;

/**
 * Applies one kind of validation rule to the values of a row.
 */
public interface ValidationRuleProcessor {

    /**
     * @param validationResults the row of the validation query, one RULEn column per rule it could
     *        run; null when it ran none
     */
    ValidationResult applyRule(Deala deala, MrmValidationRule rule, Map<String, String> columnTypes,
            Map<String, Object> columnValues, BaseObjectRow rowBo, XrefRow rowXref, Row validationResults)
            throws ValidationProcessingException;
}
