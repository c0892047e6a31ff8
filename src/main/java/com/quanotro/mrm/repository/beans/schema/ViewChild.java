package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewChildElement;

/**
 * A child node of a view, held by the node above it at a position among its siblings.
 *
 * @param <P> the type of the holding node
 */
public abstract class ViewChild<P extends ViewNode<?, ?>> extends ViewNode<ViewChildElement, P> {

    private static final long serialVersionUID = 1L;

    protected ViewChild(ViewChildElement dataObject) {
        super(dataObject);
    }

    /**
     * @return the child's position among the children of its node, or null when none is set
     */
    public Integer getIndex() {
        return getDataObject().getIndex();
    }

    public void setIndex(Integer index) {
        getDataObject().setIndex(index);
    }
}
