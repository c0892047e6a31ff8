/*
 * Reorders the fields or children of a view node, with subclasses supplying the item names, how an
 * item's position is set and the error key prefix. validate finds the node by the change's id,
 * then checks that the comma-separated item list has no duplicates and names exactly the node's
 * current items, recording a ChangeError at the first failure. applyToRepository assigns each
 * listed item its zero-based position in list order.
 */
package com.quanotro.mrm.repository.change.coview;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;

import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class is responsible for to reorder the ViewFields or ViewChildren
 *
 */
abstract class OrderViewItemExecution<CHANGE extends OrderViewItem> extends ViewChangeExecution<CHANGE> {

    @Override
    public boolean applyToRepository(ExecutionContext context, CHANGE change) {
        MrmRepository repos = context.getRepository();
        ViewNode<?, ?> viewNode = (ViewNode<?, ?>) repos.findObjectByQuanotroObjectUid(change.getId());
        int index = 0;
        // Positions follow list order: "b,a,c" sets b to 0, a to 1 and c to 2. split does not
        // trim, so spaces around commas stay part of a name.
        for (String item : change.getItems().split(",")) {
            setIndex(viewNode, item, index++);
        }
        return true;
    }

    @Override
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        OrderViewItem orderChange = (OrderViewItem) change;
        MrmRepository repos = context.getRepository();
        ViewNode<?, ?> viewNode = (ViewNode<?, ?>) repos.findObjectByQuanotroObjectUid(orderChange.getId());
        if (viewNode == null) {
            // Error keys are the subclass prefix plus a suffix, such as
            // coview.child.order.noService, with the node id as the only parameter.
            ChangeError error = context.createError(getErrorPrefix() + "noService");
            error.setSourceActionId(orderChange.getChangeId());
            error.getParameters().add(orderChange.getId());
            return false;
        }
        SortedSet<String> targetItems = getTargetItems(viewNode);
        String[] items = orderChange.getItems().split(",");
        SortedSet<String> sourceItems = new TreeSet<String>(Arrays.asList(items));
        // The set drops repeats, so a size mismatch means a duplicate: "a,b,a" gives three items
        // but a set of two.
        if (items.length != sourceItems.size()) {
            ChangeError error = context.createError(getErrorPrefix() + "duplicateName");
            error.setSourceActionId(orderChange.getChangeId());
            error.getParameters().add(orderChange.getId());
            return false;
        }
        // Equal sets require the list to name every current item and nothing else, so both a
        // missing name and an unknown name fail.
        if (!targetItems.equals(sourceItems)) {
            ChangeError error = context.createError(getErrorPrefix() + "wrongNameSet");
            error.setSourceActionId(orderChange.getChangeId());
            error.getParameters().add(orderChange.getId());
            return false;
        }
        return true;
    }

    abstract String getErrorPrefix();

    abstract SortedSet<String> getTargetItems(ViewNode<?, ?> viewNode);

    abstract void setIndex(ViewNode<?, ?> viewNode, String item, int index);
}
