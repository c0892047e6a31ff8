package com.quanotro.mrm.repository.beans.schema;

/**
 * A repository object described by an element of an XML config. It wraps the JAXB element, its
 * data object, and knows the object that holds it.
 *
 * @param <E> the JAXB element type
 * @param <P> the type of the holding object
 */
public abstract class XmlObject<E, P extends HubObject> extends HubObject {

    private static final long serialVersionUID = 1L;

    private E dataObject;

    private P parent;

    protected XmlObject(E dataObject) {
        this.dataObject = dataObject;
    }

    public abstract String getName();

    public E getDataObject() {
        return dataObject;
    }

    public void setDataObject(E dataObject) {
        this.dataObject = dataObject;
    }

    public P getParent() {
        return parent;
    }

    public void setParent(P parent) {
        this.parent = parent;
    }
}
