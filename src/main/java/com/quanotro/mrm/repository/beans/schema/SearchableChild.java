/*
 * Wraps one searchable child element of a searchable CO, taking its fields and nested children
 * from SearchableNode; its global uid extends the uid of the node above it.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.valmeto.mdm.co.jaxb.searchableco.SearchableChildElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A searchable child node: the CO child node of its name under the node above it.
 */
public class SearchableChild extends SearchableNode<SearchableChildElement, SearchableComposite<?, ?>> {

    private static final long serialVersionUID = 1L;

    public SearchableChild() {
        // Starts from an empty element, so the node has no fields or children until some are
        // added.
        this(new SearchableChildElement());
    }

    public SearchableChild(SearchableChildElement dataObject) {
        super(dataObject);
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        // Needs the parent set first, as SearchableNode does on loading or adding; a null name
        // gives an empty segment.
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Children",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.SEARCHABLE_CO;
    }
}
