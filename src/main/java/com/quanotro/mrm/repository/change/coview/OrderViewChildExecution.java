/*
 * Supplies the child-specific parts of the shared reordering in OrderViewItemExecution: the error
 * key prefix, the set of a node's child names that a submitted order must match, and setting a
 * named child's position.
 */
package com.quanotro.mrm.repository.change.coview;

import com.quanotro.mrm.repository.beans.schema.ViewChild;
import com.quanotro.mrm.repository.beans.schema.ViewNode;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class is responsible for to reorder the ViewChild order
 *
 */
public class OrderViewChildExecution extends OrderViewItemExecution<OrderViewChild> {

    private static final String ERROR_PREFIX = "coview.child.order.";

    @Override
    String getErrorPrefix() {
        return ERROR_PREFIX;
    }

    @Override
    SortedSet<String> getTargetItems(ViewNode<?, ?> viewNode) {
        // A sorted set so validation can compare it with the submitted names by content alone,
        // whatever order they were given in.
        SortedSet<String> result = new TreeSet<String>();
        for (ViewChild<?> child : viewNode.getViewChildren()) {
            result.add(child.getName());
        }
        return result;
    }

    @Override
    void setIndex(ViewNode<?, ?> viewNode, String item, int index) {
        ViewChild<?> child = viewNode.getViewChildByName(item);
        // A name with no matching child is skipped without error, leaving the other indexes as
        // set.
        if (child != null) {
            child.setIndex(index);
        }
    }
}
