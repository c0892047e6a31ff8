package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewChildElement;

/**
 * A child node of a view that holds at most one record.
 */
public class ViewChildOne extends ViewChild<ViewNode<?, ?>> {

    private static final long serialVersionUID = 1L;

    public ViewChildOne() {
        super(new ViewChildElement());
    }
}
