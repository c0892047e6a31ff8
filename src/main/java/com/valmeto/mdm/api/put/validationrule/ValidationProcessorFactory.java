package com.valmeto.mdm.api.put.validationrule;

import com.quanotro.mrm.repository.beans.schema.MrmValidationRule;

/**
 * Gives the processor of a rule's kind. Both kinds read the rule's RULEn column of the validation
 * query (ValidationRuleUtils.getValidationResultForPut): a custom rule (type 6) fails when its
 * condition selected a row; a referential rule (type 2) fails when the value it checks found no row
 * in the table it refers to. A rule the query has no column for did not run; other kinds never run.
 */
public final class ValidationProcessorFactory {

    private static final int REFERENTIAL = 2;

    private static final int CUSTOM = 6;

    private ValidationProcessorFactory() {
    }

    public static ValidationRuleProcessor getValidationProcessor(MrmValidationRule rule) {
        int type = rule.getRuleType();
        return (deala, validationRule, columnTypes, columnValues, rowBo, rowXref, results) -> {
            String column = ValidationRuleUtils.getValidationResultColumnName(validationRule);
            if ((type != REFERENTIAL && type != CUSTOM) || results == null || !results.has(column)) {
                return ValidationResult.NOT_EXECUTED;
            }
            boolean selected = results.get(column) != null;
            return selected == (type == CUSTOM) ? ValidationResult.FAILED : ValidationResult.PASSED;
        };
    }
}
