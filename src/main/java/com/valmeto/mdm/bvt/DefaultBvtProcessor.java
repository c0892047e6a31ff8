package com.valmeto.mdm.bvt;

import com.valmeto.mdm.boc.XrefRow;
import com.quanotro.mrm.repository.beans.schema.MrmSystemColumnTrust;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The BVT processor with the hub's rule for empty values: a null value of a row that the rule is
 * given for wins a column only where the column may be updated to null (its merge-update-null-allow
 * indicator); elsewhere only the rows with a value compete for the column.
 */
public class DefaultBvtProcessor extends BvtProcessor {

    private Set<String> nullUpdatableColumns = Collections.emptySet();

    private final Set<XrefRow> nullRuleRows = Collections.newSetFromMap(new IdentityHashMap<XrefRow, Boolean>());

    public DefaultBvtProcessor(Map<String, MrmSystemColumnTrust> trustSettings, MrmTable boTable, MrmTable xrefTable,
            boolean stateManagementEnabled) {
        super(trustSettings, boTable, xrefTable, stateManagementEnabled);
    }

    /**
     * @param columns the columns whose null values may win them
     * @param xrefs the rows whose null values the rule weighs
     */
    public void setNullUpdatableColumns(Set<String> columns, List<XrefRow> xrefs) {
        nullUpdatableColumns = columns;
        nullRuleRows.clear();
        nullRuleRows.addAll(xrefs);
    }

    @Override
    protected boolean takesPart(String columnName, XrefRow xref) {
        return xref.get(columnName) != null || nullUpdatableColumns.contains(columnName) || !nullRuleRows.contains(xref);
    }
}
