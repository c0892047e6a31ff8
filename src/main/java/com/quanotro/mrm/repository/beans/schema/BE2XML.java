package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.BE2XMLElement;

/**
 * The mapping of a business entity into an XML document.
 */
public class BE2XML extends CVMapping<BE2XMLElement> {

    private static final long serialVersionUID = 1L;

    public BE2XML() {
        super(new BE2XMLElement());
    }

    /**
     * @return the name of the business entity the mapping reads or writes
     */
    public String getBeName() {
        return getDataObject().getBeName();
    }
}
