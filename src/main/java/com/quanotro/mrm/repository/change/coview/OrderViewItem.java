package com.quanotro.mrm.repository.change.coview;

import com.quanotro.mrm.repository.change.BasicChange;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * A change that orders the items of a view node, named by the node's uid: its items' names,
 * comma-separated, in their new order.
 */
public abstract class OrderViewItem extends BasicChange {

    private static final long serialVersionUID = 1L;

    private String items;

    protected OrderViewItem() {
        super(QuanotroObjectType.VIEW_NODE);
    }

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }
}
