package com.quanotro.mrm.repository.beans.schema;

import com.valmeto.mdm.co.jaxb.searchableco.SearchableChildElement;
import com.valmeto.mdm.co.jaxb.searchableco.SearchableCompositeElement;
import com.valmeto.mdm.co.jaxb.searchableco.SearchableFieldElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of a searchable CO with its searchable fields and child nodes. The wrapper lists and the
 * element's lists are kept in step.
 *
 * @param <E> the JAXB element of the node
 * @param <P> the type of the holding object
 */
public abstract class SearchableNode<E extends SearchableCompositeElement, P extends HubObject> extends SearchableComposite<E, P> {

    private static final long serialVersionUID = 1L;

    private final List<SearchableField> fields = new ArrayList<>();

    private final List<SearchableChild> children = new ArrayList<>();

    protected SearchableNode(E dataObject) {
        super(dataObject);
        load(dataObject);
    }

    @Override
    public void setDataObject(E dataObject) {
        super.setDataObject(dataObject);
        load(dataObject);
    }

    private void load(E dataObject) {
        fields.clear();
        children.clear();
        for (SearchableFieldElement element : dataObject.getField()) {
            SearchableField field = new SearchableField(element);
            field.setParent(this);
            fields.add(field);
        }
        for (SearchableChildElement element : dataObject.getChild()) {
            SearchableChild child = new SearchableChild(element);
            child.setParent(this);
            children.add(child);
        }
    }

    /**
     * @return the live list of the node's searchable fields
     */
    public List<SearchableField> getSearchableFields() {
        return fields;
    }

    /**
     * @return the live list of the node's searchable child nodes
     */
    public List<SearchableChild> getSearchableChildren() {
        return children;
    }

    public void addSearchableField(SearchableField field) {
        if (fields.add(field)) {
            field.setParent(this);
            getDataObject().getField().add(field.getDataObject());
        }
    }

    public void addSearchableChild(SearchableChild child) {
        if (children.add(child)) {
            child.setParent(this);
            getDataObject().getChild().add(child.getDataObject());
        }
    }

    /**
     * @return the child node of the name, or null
     */
    public SearchableChild findSearchableChild(String name) {
        for (SearchableChild child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return the field of the name, or null
     */
    public SearchableField findSearchableField(String name) {
        for (SearchableField field : fields) {
            if (name.equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    /**
     * The fields, then the child nodes.
     */
    @Override
    public Collection<Object> getChildObjects() {
        List<Object> objects = new ArrayList<>(fields);
        objects.addAll(children);
        return objects;
    }
}
