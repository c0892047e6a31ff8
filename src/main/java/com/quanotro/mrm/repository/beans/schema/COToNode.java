package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ReferenceOneElement;

/**
 * The to end of a CO relationship: the CO root it names and the foreign key (constraint) that
 * joins it to the relationship's base object.
 */
public class COToNode extends CORelationshipNode<ReferenceOneElement> {

    private static final long serialVersionUID = 1L;

    public COToNode() {
        this(new ReferenceOneElement());
    }

    public COToNode(ReferenceOneElement dataObject) {
        super(dataObject);
    }
}
