package com.quanotro.mrm.repository.introspection;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterableElement;
import com.quanotro.mrm.repository.beans.schema.AbstractFilterable;
import com.quanotro.mrm.repository.beans.schema.HubObject;

/**
 * The proxy of a CO item that may carry a static filter.
 *
 * @param <E> the JAXB element of the item
 * @param <P> the type of the object that holds the item
 */
public abstract class AbstractFilterableProxy<E extends FilterableElement, P extends HubObject> {

    private final AbstractFilterable<E, P> filterable;

    protected AbstractFilterableProxy(AbstractFilterable<E, P> filterable) {
        this.filterable = filterable;
    }

    public AbstractFilterable<E, P> getFilterable() {
        return filterable;
    }
}
