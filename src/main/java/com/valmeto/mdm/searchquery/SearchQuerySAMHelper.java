/*
 * Turns a business entity's object metadata into the set of field paths the caller may read.
 * Subclasses only supply the metadata, and getReadableFieldNames walks its node tree, adding each
 * field whose read operation is allowed under a dot-separated prefix of the child node names above
 * it.
 */
package com.valmeto.mdm.searchquery;

import com.valmeto.mdm.sdo.co.meta.FieldMetadata;
import com.valmeto.mdm.sdo.co.meta.NodeMetadata;
import com.valmeto.mdm.sdo.co.meta.ObjectMetadata;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper for searchquery operations with data access manager
 *
 */
public abstract class SearchQuerySAMHelper {

    public Set<String> getReadableFieldNames(String businessEntity) {
        ObjectMetadata objectMetadata = getObjectMetadata(businessEntity);
        Set<String> allowedFieldNames = new HashSet<>();
        NodeMetadata nodeMetadata = objectMetadata.getObject();
        // Fields on the root node get no prefix.
        collectReadableFields(allowedFieldNames, "", nodeMetadata);
        return allowedFieldNames;
    }

    /**
     * getReadableFieldNames dereferences the result without a null check.
     */
    protected abstract ObjectMetadata getObjectMetadata(String businessEntity);

    private static void collectReadableFields(Set<String> allowedFields, String prefix, NodeMetadata nodeMetadata) {
        List<FieldMetadata> fieldsMetadata = nodeMetadata.getField();
        for (FieldMetadata fieldMetadata : fieldsMetadata) {
            if (fieldMetadata.getOperations().getRead().isAllowed()) {
                allowedFields.add(prefix + fieldMetadata.getName());
            }
        }
        List<NodeMetadata> childNodes = nodeMetadata.getChild();
        for (NodeMetadata childNode : childNodes) {
            // Example: a readable field F on child C of child B is recorded as "B.C.F". The walk
            // descends into every child whether or not its parent had readable fields.
            collectReadableFields(allowedFields, prefix + childNode.getName() + '.', childNode);
        }
    }

}
