package com.quanotro.mrm.repository.change.coview;

/**
 * A change that orders the fields of a view node.
 */
public class OrderViewField extends OrderViewItem {

    private static final long serialVersionUID = 1L;
}
