package com.valmeto.mdm.util;

import com.valmeto.mdm.api.ForeignKey;
import com.valmeto.mdm.boc.BaseObjectRow;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values of a record that its children point at.
 */
public final class ChildrenFksProcessor {

    private ChildrenFksProcessor() {
    }

    /**
     * @return for each foreign key of the children, the value of the record's column it refers to
     */
    public static Map<ForeignKey, Object> getParentValuesForChildFks(BaseObjectRow bo, List<ForeignKey> childrenForeignKeys) {
        Map<ForeignKey, Object> values = new LinkedHashMap<>();
        for (ForeignKey foreignKey : childrenForeignKeys) {
            values.put(foreignKey, bo.get(foreignKey.getParentColumnName()));
        }
        return values;
    }
}
