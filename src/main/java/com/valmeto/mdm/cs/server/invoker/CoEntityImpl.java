package com.valmeto.mdm.cs.server.invoker;

import javax.xml.namespace.QName;

/**
 * A CO element as an entity.
 */
public class CoEntityImpl implements Entity {

    private final Element element;

    public CoEntityImpl(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }

    @Override
    public String getName() {
        return element.getName();
    }

    @Override
    public String getFullName() {
        return element.getFullName();
    }

    /**
     * @return the entity's type, named by the element's full name (Person, holding Person.Root)
     */
    @Override
    public QName getXmlType() {
        return new QName(element.getXmlType().getNamespaceURI(), element.getFullName());
    }
}
