/*
 * Supplies the field-specific parts of the shared reordering in OrderViewItemExecution: the error
 * key prefix, the set of a node's field names that a submitted order must match, and setting a
 * named field's position.
 */
package com.quanotro.mrm.repository.change.coview;

import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewNode;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class is responsible for to reorder the ViewField order
 *
 */
public class OrderViewFieldExecution extends OrderViewItemExecution<OrderViewField> {

    private static final String ERROR_PREFIX = "coview.field.order.";

    @Override
    String getErrorPrefix() {
        return ERROR_PREFIX;
    }

    @Override
    SortedSet<String> getTargetItems(ViewNode<?, ?> viewNode) {
        // A sorted set so validation can compare it with the submitted names by content alone,
        // whatever order they were given in.
        SortedSet<String> result = new TreeSet<String>();
        for (ViewField field : viewNode.getViewFields()) {
            result.add(field.getName());
        }
        return result;
    }

    @Override
    void setIndex(ViewNode<?, ?> viewNode, String item, int index) {
        ViewField field = viewNode.getViewFieldByName(item);
        // A name with no matching field is skipped without error, leaving the other indexes as
        // set.
        if (field != null) {
            field.setIndex(index);
        }
    }

}
