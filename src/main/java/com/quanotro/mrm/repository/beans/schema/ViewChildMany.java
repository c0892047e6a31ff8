package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewChildElement;

/**
 * A child node of a view that holds a list of records.
 */
public class ViewChildMany extends ViewChild<ViewNode<?, ?>> {

    private static final long serialVersionUID = 1L;

    public ViewChildMany() {
        super(new ViewChildElement());
    }

    @Override
    public boolean isMany() {
        return true;
    }
}
