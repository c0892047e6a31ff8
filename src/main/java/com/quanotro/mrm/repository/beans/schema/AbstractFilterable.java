package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterableElement;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A CO item whose element may carry a static filter: an operator and the values it applies to.
 *
 * @param <E> the JAXB element of the item
 * @param <P> the type of the holding object
 */
public abstract class AbstractFilterable<E extends FilterableElement, P extends HubObject> extends XmlObject<E, P> {

    private static final long serialVersionUID = 1L;

    protected AbstractFilterable(E dataObject) {
        super(dataObject);
    }

    /**
     * @return the filter's operator, or null when the item has no filter
     */
    public FilterOperatorElement getFilterOperator() {
        FilterElement filter = getDataObject().getFilter();
        return filter != null ? filter.getOperator() : null;
    }

    public void setFilterOperator(FilterOperatorElement operator) {
        getFilter().setOperator(operator);
    }

    /**
     * Replaces the filter's values with the given ones.
     */
    public void setFilterValues(Collection<String> values) {
        getFilter().getValue().clear();
        getFilter().getValue().addAll(values);
    }

    /**
     * @return the item's filter, given an empty one first when it has none
     */
    private FilterElement getFilter() {
        if (getDataObject().getFilter() == null) {
            getDataObject().setFilter(new FilterElement());
        }
        return getDataObject().getFilter();
    }

    /**
     * @return the filter's live value list, or an empty unmodifiable list when there is no filter
     */
    public List<String> getFilterValues() {
        FilterElement filter = getDataObject().getFilter();
        return filter != null ? filter.getValue() : Collections.<String>emptyList();
    }
}
