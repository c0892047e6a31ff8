package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVGroupElement;

/**
 * A group of the transformation config, held by a mapping or by the group that encloses it.
 */
public class CVGroup extends AbstractCVGroup<CVGroupElement, HubObject> {

    private static final long serialVersionUID = 1L;

    public CVGroup() {
        this(new CVGroupElement());
    }

    public CVGroup(CVGroupElement dataObject) {
        super(dataObject);
    }
}
