package com.quanotro.mrm.repository.change.coview;

/**
 * A change that orders the children of a view node.
 */
public class OrderViewChild extends OrderViewItem {

    private static final long serialVersionUID = 1L;
}
