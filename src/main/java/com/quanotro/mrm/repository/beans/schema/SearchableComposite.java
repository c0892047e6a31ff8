package com.quanotro.mrm.repository.beans.schema;

import com.valmeto.mdm.co.jaxb.searchableco.SearchableCompositeElement;

/**
 * A node of a searchable CO, which holds searchable fields.
 */
public abstract class SearchableComposite<E extends SearchableCompositeElement, P extends HubObject> extends XmlObject<E, P> {

    private static final long serialVersionUID = 1L;

    protected SearchableComposite(E dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }
}
