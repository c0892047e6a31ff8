package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ReferenceOneElement;

/**
 * The from end of a CO relationship: the CO root it names and the foreign key (constraint) that
 * joins it to the relationship's base object.
 */
public class COFromNode extends CORelationshipNode<ReferenceOneElement> {

    private static final long serialVersionUID = 1L;

    public COFromNode() {
        this(new ReferenceOneElement());
    }

    public COFromNode(ReferenceOneElement dataObject) {
        super(dataObject);
    }
}
