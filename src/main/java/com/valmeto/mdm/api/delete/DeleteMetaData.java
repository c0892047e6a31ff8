package com.valmeto.mdm.api.delete;

import com.valmeto.mdm.api.ForeignKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a delete needs to know of its base object: whether it keeps versions, the foreign keys of
 * its children (through which children follow a deleted record) and of its parents, by the
 * base object's column.
 */
public class DeleteMetaData {

    final boolean m_versioned;

    final List<ForeignKey> childrenForeignKeys;

    final Map<String, ForeignKey> parentForeignKeyMap = new LinkedHashMap<>();

    final DeleteCascadeProcessor cascadeProcessor;

    public DeleteMetaData(boolean versioned, List<ForeignKey> childrenForeignKeys, List<ForeignKey> parentForeignKeys) {
        this.m_versioned = versioned;
        this.childrenForeignKeys = new ArrayList<>(childrenForeignKeys);
        for (ForeignKey foreignKey : parentForeignKeys) {
            parentForeignKeyMap.put(foreignKey.getChildColumnName(), foreignKey);
        }
        this.cascadeProcessor = new DeleteCascadeProcessor(this.childrenForeignKeys);
    }
}
