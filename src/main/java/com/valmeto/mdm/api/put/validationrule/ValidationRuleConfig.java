/*
 * Reads a base object's validation rules and column metadata from the repository once, when the
 * config is built, and keeps them for the put's validation. The constructor fills the type map and
 * the column list, and the getters return those same collections, so a caller that changes one
 * changes the config.
 */
package com.valmeto.mdm.api.put.validationrule;

import com.torsanor.util.database.DataType;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.beans.schema.MrmValidationRule;
import com.quanotro.mrm.repository.beans.schema.MrmValidationRuleColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The validation rules of a base object in the order they run, the types of its columns as the
 * validation query writes their values (DATE, NUMBER, INT or STRING), and the columns the rules
 * downgrade.
 */
public class ValidationRuleConfig {

    final MrmRepository m_repos;

    final List<MrmValidationRule> m_validationRuleList;

    final Map<String, String> m_columnTypes = new HashMap<>();

    private final List<String> validationEnabledColumns = new ArrayList<>();

    public ValidationRuleConfig(MrmRepository repository, MrmTable baseObject) {
        m_repos = repository;
        m_validationRuleList = repository.findValidationRules(baseObject);
        for (MrmColumn column : baseObject.getNonSystemColumns()) {
            DataType type = column.getDataType();
            // TIMESTAMP maps to DATE as well, and any type other than DATE, TIMESTAMP, INT or
            // NUMBER falls to STRING.
            m_columnTypes.put(column.getName(), type == DataType.DATE || type == DataType.TIMESTAMP ? "DATE"
                    : type == DataType.INT ? "INT" : type == DataType.NUMBER ? "NUMBER" : "STRING");
        }
        for (MrmValidationRule rule : m_validationRuleList) {
            for (MrmValidationRuleColumn column : rule.getColumns()) {
                String name = column.getName(repository);
                // Keeps each name once, in the order a rule first names it; a rule column whose
                // name resolves to null is skipped.
                if (name != null && !validationEnabledColumns.contains(name)) {
                    validationEnabledColumns.add(name);
                }
            }
        }
    }

    public List<MrmValidationRule> getValidationRuleList() {
        return m_validationRuleList;
    }

    public Map<String, String> getColumnTypes() {
        return m_columnTypes;
    }

    public boolean hasValidationColumns() {
        // False when no rule names a column that resolves, including when there are no rules.
        return !validationEnabledColumns.isEmpty();
    }

    public List<String> getValidationEnabledColumnList() {
        return validationEnabledColumns;
    }
}
