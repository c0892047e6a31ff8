package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ReferenceOneElement;

/**
 * An end of a CO relationship, from or to: the CO root it names and the foreign key (constraint)
 * that joins it to the relationship's base object.
 *
 * @param <E> the element of the end in the CO config
 */
public abstract class CORelationshipNode<E extends ReferenceOneElement> extends COReferenceOne {

    private static final long serialVersionUID = 1L;

    protected CORelationshipNode(E dataObject) {
        super(dataObject);
    }
}
