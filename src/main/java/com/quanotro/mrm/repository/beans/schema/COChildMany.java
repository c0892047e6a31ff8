package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ChildElement;

/**
 * A child node of a composite object that holds a list of records of its base object.
 */
public class COChildMany extends COChild {

    private static final long serialVersionUID = 1L;

    public COChildMany() {
        this(newManyElement());
    }

    public COChildMany(ChildElement dataObject) {
        super(dataObject);
    }

    private static ChildElement newManyElement() {
        ChildElement element = new ChildElement();
        element.setMany(true);
        return element;
    }
}
